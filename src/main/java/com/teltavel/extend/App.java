/*
 * Exposes Android app services to scripts. onRegisterScript stores the activity in a static field
 * and registers named script functions with ScriptEngine. Each function reads its arguments in
 * order with next* calls and pushes any result back with push*. The public static helpers use that
 * stored activity for intents, alarms, APK entries, manifest meta-data and the clipboard, so
 * onRegisterScript must run before any of them, or they fail on a null activity. runIntent and
 * download pass their work to Mod.postToUiThread; the other helpers run on the calling thread.
 */
package com.teltavel.extend;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.teltavel.engine.Mod;
import com.teltavel.engine.ModLocalNotificationReceiver;
import com.teltavel.engine.ModLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class App {
	/**
	 * Host version string that App.getHostVersion pushes back to scripts unchanged.
	 */
	public static String version = "1.5.0";
	/**
	 * Set by onRegisterScript and shared by every helper below; null until then.
	 */
	private static Activity activity = null;

	public static void onRegisterScript(Activity activity) {
		App.activity = activity;

		ScriptEngine.register("App.sendMail", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				// Arguments are read in call order, recipient then subject; the recipient becomes
				// the mailto: URI, so only handlers of that scheme match ACTION_SENDTO.
				String recipient = e.nextString();
				String subject = e.nextString(); 
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:" + recipient));
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				App.activity.startActivity(intent);
			}
		});
		ScriptEngine.register("App.shareText", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				String aText = e.nextString(); 
				String aTitle = e.nextString(); 

				Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, aText);
				// createChooser makes the system show a picker titled aTitle each time, instead of
				// going straight to a remembered default app.
				App.activity.startActivity(Intent.createChooser(sendIntent, aTitle));
			}
		});
		ScriptEngine.register("App.shareImage", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				String imgFile = e.nextString();
				String aTitle = e.nextString(); 

				Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.setType("image/*");
				sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(imgFile)));
				App.activity.startActivity(Intent.createChooser(sendIntent, aTitle));
			}
		});
		ScriptEngine.register("App.exit", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				int aExitCode = e.nextInt();
				// Ends the whole process with the script's exit code; nothing after this call
				// runs.
				System.exit(aExitCode);
			}
		});
		ScriptEngine.register("App.notify", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				int delaySeconds = e.nextInt();
				Bundle aUserInfo = e.nextBundleLogged();
				// The third argument is optional; its default of 0 makes notify schedule a single
				// alarm instead of a repeating one.
				int aRepeatInterval = e.nextIntOrDefault(0);

				App.notify(delaySeconds, aUserInfo, aRepeatInterval);
			}
		});
		ScriptEngine.register("App.runIntent", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				String action = e.nextString();
				String data = e.nextString();
				// For example, action android.intent.action.VIEW with an http URL as data asks the
				// system to open that address.
				runIntent(action, data);
			}
		});
		ScriptEngine.register("App.setCrashReporter", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				String crashId = e.nextString(); 
				ModLog.setCrashReporter(crashId);
			}
		});
		ScriptEngine.register("App.getRawFile", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				String input = e.nextString(); 
				// Pushes null when the entry is absent, has zero or unknown size, or cannot be
				// read; see getRawFile.
				String ret = getRawFile(input);
				e.pushString(ret);
			}
		});
		ScriptEngine.register("App.download", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				String input = e.nextString();
				download(input);
			}
		});
		ScriptEngine.register("App.getHostVersion", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				e.pushString(App.version);
			}
		});
		ScriptEngine.register("App.getActivityMetaData", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				final String key = e.nextString(); 
				String ret = getActivityMetaData(key);
				e.pushString(ret);
			}
		});
		ScriptEngine.register("App.getApplicationMetaData", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				String key = e.nextString(); 
				String ret = getApplicationMetaData(key);
				e.pushString(ret);
			}
		});
		ScriptEngine.register("App.setClipboardData", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				String input = e.nextString(); 
				setClipboardData(input);
			}
		});
		ScriptEngine.register("App.getClipboardData", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				String ret = getClipboardData();
				e.pushString(ret);
			}
		});
	}

	/**
	 * The intent is built inside the posted Runnable, so action and data are captured as finals
	 * and the activity is started on the UI thread.
	 */
	public static void runIntent(final String action, final String data) {
		Mod.postToUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction(action);
				intent.setData(Uri.parse(data));
				activity.startActivity(intent);
			} 
		});
	}

	/**
	 * Defers DownloadDialog.download(url) to the UI thread; this method returns as soon as the
	 * task is posted.
	 */
	public static void download(final String url) {
		Mod.postToUiThread(new Runnable() {
			@Override
			public void run() {
				DownloadDialog.download(url);
			} 
		});
	}

	/**
	 * Schedules a ModLocalNotificationReceiver broadcast delaySeconds from now, carrying each
	 * aUserInfo entry as an extra. For example, delaySeconds 60 sets the trigger to the current
	 * wall-clock time plus 60000 ms, and RTC_WAKEUP wakes the device at that time.
	 */
	public static void notify(int delaySeconds, Bundle aUserInfo, int aRepeatInterval) {
		ModLog.i("Mod localNotificationInSeconds: Adding notification alarm");

		Calendar calendar;
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, delaySeconds);
		long time = calendar.getTimeInMillis();

		Intent myIntent = new Intent(activity, ModLocalNotificationReceiver.class);

		// Every value is stored in its toString() form, so the receiver sees strings whatever
		// types the Bundle held; an empty Bundle adds no extras.
		for (String k : aUserInfo.keySet()) {
			Object v = aUserInfo.get(k);
			myIntent.putExtra(k, v.toString());
		}

		// Request code 0 and the same receiver component make every call match one PendingIntent,
		// so a later call replaces the earlier alarm rather than adding one; FLAG_UPDATE_CURRENT
		// gives that PendingIntent the later call's extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		// Zero or negative intervals give a one-shot alarm.
		if (aRepeatInterval > 0) {
			// Resetting the calendar to epoch 0 and adding the interval turns seconds into
			// milliseconds: an interval of 3600 becomes 3600000 ms between repeats.
			calendar.setTimeInMillis(0);
			calendar.add(Calendar.SECOND, aRepeatInterval);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, calendar.getTimeInMillis(), pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
		}
	}

	/**
	 * Reads a named entry straight out of the installed APK as text. It scans every entry for an
	 * exact name match, such as assets/config.json. It returns null if no entry matches, if the
	 * entry's size is zero or unknown (getSize gives -1), or if an IOException occurs. The finally
	 * block closes the zip in every case.
	 */
	public static String getRawFile(String rawPath) {
		ZipFile apkFile = null;
		String ret = null;

		String apkPath = activity.getApplicationInfo().sourceDir;

		try {
			apkFile = new ZipFile(apkPath);

			Enumeration<?> e = apkFile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				if (entry.getName().equals(rawPath)) {
					int size = (int)entry.getSize();
					if (size > 0) {
						// A char per byte at most; reads until the entry ends.
						char[] content = new char[size];
						InputStreamReader isr = new InputStreamReader(apkFile.getInputStream(entry));
						int length = 0, count;
						// The loop stops when the buffer is full or read returns -1 or 0, so
						// length counts only the chars actually decoded.
						while (length < content.length && (count = isr.read(content, length, content.length - length)) > 0) {
							length += count;
						}
						isr.close();
						ret = String.valueOf(content, 0, length);
					}
					break;
				}
			}
		} catch(IOException err) {
			ModLog.e("App.getRawFile", err);
			ret = null;
		} finally {
			if (apkFile != null) {
				try {
					apkFile.close();
				} catch (IOException e) {
					ModLog.e("App.getRawFile close failed", e);
				}
			}
		}

		return ret;
	}

	/**
	 * Looks up key in the meta-data of this activity's manifest entry; a NameNotFoundException, a
	 * missing key or a non-string value all yield null.
	 */
	public static String getActivityMetaData(String key) {
		try {
			ActivityInfo ai = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
			// metaData is null when the component declares no meta-data.
			return ai.metaData == null ? null : ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/**
	 * Same lookup, but against the application element's meta-data for this package.
	 */
	public static String getApplicationMetaData(String key) {
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData == null ? null : ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/**
	 * Replaces the primary clip with plain text under the fixed label "label".
	 */
	public static void setClipboardData(String value) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE); 
		ClipData clip = ClipData.newPlainText("label", value);
		clipboard.setPrimaryClip(clip); 
	}

	public static String getClipboardData() {
		String result;
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// An empty clipboard yields null rather than an empty string.
		if (!clipboard.hasPrimaryClip()) {
			result = null;
		} else {
			ClipData clip = clipboard.getPrimaryClip();
			// Only the first clip item is read; getText() is null for non-text clips, which give
			// null.
			ClipData.Item item = clip.getItemAt(0);
			result = item.getText() == null ? null : item.getText().toString();
		}
		return result;
	}

	/**
	 * Returns the activity stored by onRegisterScript, or null before registration.
	 */
	public static Activity getActivity() {
		return activity;
	}
}
