/*
 * Gives scripts device facts: memory figures, hardware identifiers, screen orientation and shape,
 * soft-key presence, display size and the screen area free of cutouts. onRegisterScript stores the
 * activity in a static field and registers script functions that call the public static helpers
 * and push their results. Functions that return a rect push four numbers in left, top, right,
 * bottom order. Every helper reads the stored activity, so registration must come first.
 * getSafeAreaRect builds on getSafeInsetRect and getDisplaySize. Before P, the inset comes from
 * brand-specific probes that use reflection, system properties and framework dimensions.
 */
package com.teltavel.extend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class Device {
	/**
	 * Set by onRegisterScript and read by every helper below.
	 */
	private static Activity activity = null;

	public static void onRegisterScript(Activity activity) {
		Device.activity = activity;

		ScriptEngine.register("Device.getMemory", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				String ret = getMemory();
				e.pushString(ret);
			}
		});
		ScriptEngine.register("Device.getMACAddress", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				String ret = getMACAddress();
				e.pushString(ret);
			}
		});
		ScriptEngine.register("Device.getIMEI", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				String ret = getIMEI();
				e.pushString(ret);
			}
		});
		ScriptEngine.register("Device.getAndroidID", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				String ret = getAndroidID();
				e.pushString(ret);
			}
		});

		// Each converter reads one int and pushes Util's int result, so scripts receive
		// whole-number pixel or dp values.
		ScriptEngine.register("Device.dp2px", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				int aDP = e.nextInt();
				int ret = Util.dp2px(Device.activity, aDP);
				e.pushNumber(ret);
			}
		});
		ScriptEngine.register("Device.sp2px", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				int aSP = e.nextInt();
				int ret = Util.sp2px(Device.activity, aSP);
				e.pushNumber(ret);
			}
		});
		ScriptEngine.register("Device.px2dp", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				int aPX = e.nextInt();
				int ret = Util.px2dp(Device.activity, aPX);
				e.pushNumber(ret);
			}
		});

		ScriptEngine.register("Device.isPortrait", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				boolean ret = isPortrait();
				e.pushBoolean(ret);
			}
		});
		ScriptEngine.register("Device.isLandscape", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				boolean ret = isLandscape();
				e.pushBoolean(ret);
			}
		});
		ScriptEngine.register("Device.isScreenRound", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				boolean ret = isScreenRound();
				e.pushBoolean(ret);
			}
		});
		ScriptEngine.register("Device.isCutoutEnabled", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				boolean ret = isCutoutEnabled();
				e.pushBoolean(ret);
			}
		});
		ScriptEngine.register("Device.hasSoftKeys", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				boolean ret = hasSoftKeys();
				e.pushBoolean(ret);
			}
		});
		// Pushes inset widths in pixels; all four are 0 when no cutout or notch is detected.
		ScriptEngine.register("Device.getSafeInsetRect", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				Rect ret = getSafeInsetRect();
				e.pushNumber(ret.left);
				e.pushNumber(ret.top);
				e.pushNumber(ret.right);
				e.pushNumber(ret.bottom);
			}
		});
		ScriptEngine.register("Device.getSafeAreaRect", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				Rect ret = getSafeAreaRect();
				e.pushNumber(ret.left);
				e.pushNumber(ret.top);
				e.pushNumber(ret.right);
				e.pushNumber(ret.bottom);
			}
		});
		ScriptEngine.register("Device.getWidth", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				int ret = getDisplayWidth();
				e.pushNumber(ret);
			}
		});
		ScriptEngine.register("Device.getHeight", new ScriptFunction() {
			@Override
			public void call(ScriptEngine e) {
				int ret = getDisplayHeight();
				e.pushNumber(ret);
			}
		});
	}

	/**
	 * Collects heap figures from Runtime and system-wide figures from ActivityManager into a JSON
	 * object and returns its string form. The keys are maxMemory, totalMemory, freeMemory,
	 * memClass, availMem and threshold. The Runtime values, availMem and threshold are in bytes;
	 * memClass is in megabytes.
	 */
	public static String getMemory() {
		long maxMemory = (int) Runtime.getRuntime().maxMemory();
		long totalMemory = (int) Runtime.getRuntime().totalMemory();
		long freeMemory = (int) Runtime.getRuntime().freeMemory();

		ActivityManager am =
		    (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

		int memClass = am.getMemoryClass();

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		long availMem = mi.availMem;
		long threshold = mi.threshold;

		JSONObject data = new JSONObject();
		try {
			data.put("maxMemory", maxMemory);
			data.put("totalMemory", totalMemory);
			data.put("freeMemory", freeMemory);
			data.put("memClass", memClass);
			data.put("availMem", availMem);
			data.put("threshold", threshold);
		} catch (Exception e) {
		}
		return data.toString();
	}

	/**
	 * Any exception while reaching the Wi-Fi service or its connection info yields null.
	 */
	public static String getMACAddress() {
		try {
			WifiManager wifiManager = 
				(WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			return info.getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Any exception while querying the telephony service, such as one for a missing permission,
	 * yields null.
	 */
	public static String getIMEI() {
		try {
			TelephonyManager phoneManager = 
				(TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			return phoneManager.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads the per-device ANDROID_ID secure setting; any exception yields null.
	 */
	public static String getAndroidID() {
		try {
			return Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		return null;
	}

	public static boolean isLandscape() {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Orientations other than portrait and landscape, such as undefined, make both isPortrait and
	 * isLandscape return false.
	 */
	public static boolean isPortrait() {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Configuration.isScreenRound exists only from M, so earlier releases report false.
	 */
	public static boolean isScreenRound() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return activity.getResources().getConfiguration().isScreenRound();
		} else {
			return false;
		}
	}

	/**
	 * True only on P and later when the window's cutout mode is SHORT_EDGES, which lets content
	 * extend into the cutout area; other modes and older releases give false.
	 */
	public static boolean isCutoutEnabled() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES == activity.getWindow().getAttributes().layoutInDisplayCutoutMode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the full physical display size with the size available to the app. For example, a
	 * real size of 1080x2340 against a usable 1080x2208 leaves 132 px, so soft keys are assumed.
	 * Before JELLY_BEAN_MR1, which lacks getRealMetrics, it reports soft keys only when there is
	 * neither a permanent menu key nor a back key.
	 */
	public static boolean hasSoftKeys() {
		boolean hasSoftKey;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getRealMetrics(metrics);

			int realHeight = metrics.heightPixels;
			int realWidth = metrics.widthPixels;

			metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			int displayHeight = metrics.heightPixels;
			int displayWidth = metrics.widthPixels;

			// the real size exceeds the usable size when a navigation bar takes up space
			hasSoftKey = realWidth - displayWidth > 0 || realHeight - displayHeight > 0;
		} else {
			hasSoftKey = !ViewConfiguration.get(activity).hasPermanentMenuKey()
					&& !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		}
		return hasSoftKey;
	}

	/**
	 * Returns {width, height} in pixels for the whole display from getRealMetrics, including
	 * system bars. Before JELLY_BEAN_MR1 it falls back to getMetrics, the app-usable size.
	 */
	public static int[] getDisplaySize() {
		Display display = ((WindowManager) (activity.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();

		ActivityManager am = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
		am.getDeviceConfigurationInfo();

		DisplayMetrics metrics = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealMetrics(metrics);
		} else {
			display.getMetrics(metrics);
		}

		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	public static int getDisplayWidth() {
		return getDisplaySize()[0];
	}

	public static int getDisplayHeight() {
		return getDisplaySize()[1];
	}

	/**
	 * Divides the long side by the short side, so orientation does not matter: 1080x2340 gives
	 * about 2.1667. The notch probes use this as a fallback, counting any ratio above 2.0 as
	 * notched.
	 */
	public static float getAspectRatio() {
		int[] displaySize = getDisplaySize();
		int sw = displaySize[0];
		int sh = displaySize[1];
		return (float) Math.max(sw, sh) / Math.min(sw, sh);
	}

	/**
	 * backward-compatible getSafeInsetRect()
	 * @return rect
	 */
	@TargetApi(Build.VERSION_CODES.P)
	public static Rect getSafeInsetRect() {
		Rect rect =new Rect();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			//newer api devices
			WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
			if (insets != null) {
				DisplayCutout cutout = insets.getDisplayCutout();
				if(cutout != null){
					List<Rect> rects = cutout.getBoundingRects();
					// Requiring at least one bounding rect means a cutout object that reports no
					// actual cutout leaves all insets at 0.
					if (rects != null && rects.size() != 0) {
						rect.bottom = cutout.getSafeInsetBottom();
						rect.left = cutout.getSafeInsetLeft();
						rect.right = cutout.getSafeInsetRight();
						rect.top = cutout.getSafeInsetTop();
					}
				}
			}
		} else {
			//older api devices probably only notch, if any
			String manufacturer = Build.BRAND.toLowerCase();
			// check xiaomi notch
			if (manufacturer.equals("xiaomi") && hasNotchInXiaomi()) {
				// On older releases only the top inset is set, and left, right and bottom stay 0.
				// Each branch runs only when Build.BRAND, lowercased, matches and its probe
				// confirms a notch.
				rect.top =getNotchHeightInXiaomi();
			} else if (manufacturer.equals("huawei") && hasNotchInHuawei()) {
				// The second element of the reported notch size becomes the top inset; a failed
				// lookup gives 0.
				rect.top =getNotchSizeInHuawei()[1];
			} else if (manufacturer.equals("vivo")&&hasNotchInVivo()) {
				// This branch and the next use the status bar height as the notch height.
				rect.top =getStatusBarHeight();
			} else if (manufacturer.equals("oppo")&&hasNotchInOppo()) {
				rect.top =getStatusBarHeight();
			}
		}
		return rect;
	}

	/**
	 * backward-compatible safeAreaRect 
	 * The part of the screen that is not covered by the insets,
	 * in coordinates centered on the screen where up and right are positive.
	 * @return rect
	 */
	public static Rect getSafeAreaRect() {
		// Converts the insets into a rect centred on the screen with y pointing up. For a
		// 1080x2340 display with a top inset of 80: left=-540, right=540, top=1170-80=1090,
		// bottom=-1170. Here top is greater than bottom, unlike the usual Android Rect, and odd
		// sizes lose half a pixel to integer division.
		Rect insetRect = getSafeInsetRect();
		Rect rect = new Rect();
		int sw = getDisplayWidth();
		int sh = getDisplayHeight();
		rect.left = 0 - sw / 2 + insetRect.left;
		rect.right = sw / 2 - insetRect.right;
		rect.top = sh / 2 - insetRect.top;
		rect.bottom = 0 - sh / 2 + insetRect.bottom;
		return rect;
	}

	public static boolean hasNotchInXiaomi() {
		// True only when the property reads exactly "1"; any other value, including the "0"
		// default after a failed lookup, means no notch.
		return getProperty("ro.miui.notch", "0").equals("1");
	}

	/**
	 * Reads a system property by reflection on android.os.SystemProperties.get; defaultValue is
	 * returned when the class lookup, method lookup or call throws.
	 */
	public static String getProperty(String key, String defaultValue) {
		String value = defaultValue;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			value = (String) (get.invoke(c, key, "unknown"));
		} catch (Exception e) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Reads the framework dimension notch_height in pixels; the result is 0 when the resource is
	 * absent, since getIdentifier returns 0 for an unknown name.
	 */
	public static int getNotchHeightInXiaomi() {
		int result = 0;
		int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
		if (resourceId > 0) {
			result = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static boolean hasNotchInOppo() {
		// Detection rests entirely on the package manager reporting a vendor system feature.
		return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}

	/**
	 * Probes a vendor class by reflection with a fixed feature flag; if the class or method cannot
	 * be loaded or invoked, it falls back to an aspect ratio above 2.0.
	 */
	public static boolean hasNotchInVivo() {
		boolean ret = false;
		try {
			ClassLoader classLoader = activity.getClassLoader();
			Class<?> type = classLoader.loadClass("com.util.FtFeature");
			Method hasNotch = type.getMethod("isFeatureSupport", int.class);
			ret = hasNotch.invoke(type, 0x00000020) != null;
		} catch (Exception e) {
			ret = getAspectRatio() > 2.0;
		}
		return ret;
	}

	/**
	 * Same pattern: a reflective probe of a vendor utility class, falling back to an aspect ratio
	 * above 2.0 when the class is absent or the call throws.
	 */
	public static boolean hasNotchInHuawei() {
		boolean ret = false;
		try {
			ClassLoader classLoader = activity.getClassLoader();
			Class<?> huaweiNotchUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method hasNotchInScreen = huaweiNotchUtil.getMethod("hasNotchInScreen");
			if (hasNotchInScreen != null) {
				ret = hasNotchInScreen.invoke(huaweiNotchUtil) != null;
			}
		} catch (Exception e) {
			ret = getAspectRatio() > 2.0;
		}
		return ret;
	}

	/**
	 * Returns the vendor-reported notch size array, or {0, 0} when reflection fails;
	 * getSafeInsetRect reads index 1.
	 */
	public static int[] getNotchSizeInHuawei() {
		int[] ret = new int[]{0,0};
		try {
			ClassLoader classLoader = activity.getClassLoader();
			Class<?> huaweiNotchUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method getNotchSize = huaweiNotchUtil.getMethod("getNotchSize");
			ret = (int[]) getNotchSize.invoke(huaweiNotchUtil);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Returns the framework status_bar_height dimension in pixels, or 0 if the resource is
	 * missing.
	 */
	public static int getStatusBarHeight() {
		int result = 0;
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
