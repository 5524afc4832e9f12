/*
 * Exercises the App extension from Lua: started intents, the alarm behind App.notify and the
 * notification it shows, the download dialog, raw files in the app archive, meta-data, and the
 * clipboard. Started activities, alarms, notifications and downloads are read back through
 * Robolectric shadows. The download test waits on real threads, because DownloadRunnable polls
 * from a worker thread and reports through a main-looper Handler.
 */
package com.teltavel.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.teltavel.engine.EngineTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

public class AppTest extends EngineTest
{
	@Test
	public void mailShareAndIntentsStartTheirActivities()
	{
		call("'App.sendMail', 'a@b.c', 'Hi'");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:a@b.c", mail.getDataString());
		// The address becomes a mailto URI, and the second argument becomes the subject.
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		call("'App.shareText', 'look', 'Share'");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The shared text sits in the intent wrapped inside the chooser.
		Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("look", text.getStringExtra(Intent.EXTRA_TEXT));

		call("'App.shareImage', '/tmp/shot.png', 'Share'");
		Intent image = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// A plain path is turned into a file URI for the stream extra.
		assertEquals(Uri.parse("file:///tmp/shot.png"), image.getParcelableExtra(Intent.EXTRA_STREAM));

		call("'App.runIntent', 'android.intent.action.VIEW', 'https://example.org'");
		// runIntent posts to the main looper, so nothing starts until it idles.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		idleMain();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org", view.getDataString());
	}

	@Test
	public void notifySetsAnAlarmWhoseBroadcastShowsTheNotification() throws Exception
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));
		long before = System.currentTimeMillis();
		call("'App.notify', 60, { title = 'Energy', message = 'Full again' }, 3600");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// A 60-second delay gives a wall-clock wake-up trigger 60000 ms after the call; the third
		// argument, 3600 s, repeats every 3600000 ms.
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
		assertEquals(3600000, alarm.getIntervalMs());

		// Sending the alarm's PendingIntent delivers the broadcast that
		// ModLocalNotificationReceiver turns into a notification.
		alarm.operation.send();
		idleMain();
		NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Energy", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Full again", shown.extras.getString(Notification.EXTRA_TEXT));

		call("'App.notify', 5, { title = 'Daily bonus', message = 'Spin the wheel' }");
		// A second notify leaves one scheduled alarm, not two.
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarm = alarms.getNextScheduledAlarm();
		// Without a repeat argument the alarm has no interval.
		assertEquals(0, alarm.getIntervalMs());
		alarm.operation.send();
		idleMain();
		shown = null;
		// Earlier notifications are still listed, so the new one is found by its title.
		for (Notification each : shadowOf(manager).getAllNotifications())
			if ("Daily bonus".equals(each.extras.getString(Notification.EXTRA_TITLE)))
				shown = each;
		assertNotNull(shown);
		assertEquals("Spin the wheel", shown.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void downloadShowsProgressUntilTheDownloadEnds() throws Exception
	{
		call("'App.download', 'https://example.org/game.apk'");
		idleMain();
		ProgressDialog dialog = (ProgressDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		ShadowDownloadManager downloads = shadowOf((DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE));
		// The request is made on DownloadDialog's worker thread, so the test polls for up to about
		// 5 seconds.
		for (int i = 0; i < 500 && downloads.getRequestCount() == 0; i++)
			Thread.sleep(10);
		assertEquals(1, downloads.getRequestCount());
		long id = 0;
		// The download id is not known here, so the first id holding a request is used.
		while (downloads.getRequest(id) == null)
			id++;
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
		assertEquals(Uri.parse("https://example.org/game.apk"), request.getUri());
		// Robolectric's download cursor gives sizes only through getLong, so the progress shown stays 0
		request.setStatus(DownloadManager.STATUS_RUNNING);
		// Gives the worker's polling a chance to see the running state before success.
		Thread.sleep(50);
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The worker's Handler posts to the main looper, so idling is needed before the dismiss
		// can take effect.
		for (int i = 0; i < 500 && dialog.isShowing(); i++)
		{
			Thread.sleep(10);
			idleMain();
		}
		assertFalse(dialog.isShowing());
		assertTrue(logs("ModLog").contains("DownloadDialog https://example.org/game.apk done"));

		// a download removed from the manager ends as failed
		call("'App.download', 'https://example.org/gone.apk'");
		idleMain();
		dialog = (ProgressDialog)ShadowDialog.getLatestDialog();
		// Waits for the second request; removing it from the manager must end the dialog as
		// failed.
		for (int i = 0; i < 500 && downloads.getRequestCount() == 1; i++)
			Thread.sleep(10);
		while (downloads.getRequest(++id) == null);
		((DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE)).remove(id);
		for (int i = 0; i < 500 && dialog.isShowing(); i++)
		{
			Thread.sleep(10);
			idleMain();
		}
		assertFalse(dialog.isShowing());
		assertTrue(logs("ModLog").contains("DownloadDialog https://example.org/gone.apk failed"));
	}

	@Test
	public void rawFilesMetaDataAndClipboard() throws Exception
	{
		assertTrue(call("'App.getRawFile', 'assets/run.lua'").contains("function MEScript.onCallback"));
		// A missing entry returns an explicit nil, which shows as "nil" rather than an empty
		// result.
		assertEquals("nil", call("'App.getRawFile', 'assets/none.lua'"));
		assertEquals("portrait", call("'App.getActivityMetaData', 'orientation'"));
		assertEquals("default", call("'App.getApplicationMetaData', 'channel'"));

		// an entry of multi-byte text reads whole, and no more
		ApplicationInfo info = activity.getApplicationInfo();
		String apk = info.sourceDir;
		File zip = File.createTempFile("raw", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			out.putNextEntry(new ZipEntry("text.txt"));
			out.write("h\u00e9llo \u4e16\u754c".getBytes(StandardCharsets.UTF_8));
		}
		// Pointing sourceDir at a temporary zip makes getRawFile read its entry from there.
		info.sourceDir = zip.getPath();
		try
		{
			// The eight characters take 13 bytes in UTF-8 (1 + 2 + 4 + 3 + 3), and the text must
			// come back whole with nothing after it.
			assertEquals("h\u00e9llo \u4e16\u754c", App.getRawFile("text.txt"));
		}
		finally
		{
			// Restored in finally, so later calls read the real archive again.
			info.sourceDir = apk;
			zip.delete();
		}

		// no meta-data declared
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
		// Both the application's and the activity's meta-data are set to null, and each lookup
		// must then return nil.
		ActivityInfo declared = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
		declared.metaData = null;
		shadowOf(activity.getPackageManager()).addOrUpdateActivity(declared);
		assertEquals("nil", call("'App.getActivityMetaData', 'orientation'"));
		assertEquals("nil", call("'App.getApplicationMetaData', 'channel'"));

		assertEquals("nil", call("'App.getClipboardData'"));
		call("'App.setClipboardData', 'copied'");
		assertEquals("copied", call("'App.getClipboardData'"));
		((ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newRawUri("shot", Uri.parse("file:///tmp/shot.png")));
		// A clip holding only a URI has no text, so it also reads as nil.
		assertEquals("nil", call("'App.getClipboardData'"));
	}
}
