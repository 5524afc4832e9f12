package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Crashlytics crash reporter (its old API is not served): keeps the recent log
 * lines, the user and the keys, and writes them out with each reported exception.
 */
public class Crashlytics
{
	private static final String TAG = "Crashlytics";
	private static final int MAX_LINES = 64;
	private static final ArrayDeque<String> lines = new ArrayDeque<String>();
	private static final Map<String, String> keys = new LinkedHashMap<String, String>();

	/**
	 * Kept only, not also written to logcat as Crashlytics does.
	 */
	public static synchronized void log(int priority, String tag, String message)
	{
		if (lines.size() == MAX_LINES)
			lines.removeFirst();
		lines.addLast(priority + "/" + tag + ": " + message);
	}

	public static synchronized void logException(Throwable throwable)
	{
		Log.e(TAG, "report: " + throwable + " keys=" + keys + " log=" + lines);
	}

	public static void setUserIdentifier(String identifier)
	{
		setString("userIdentifier", identifier);
	}

	public static void setUserName(String name)
	{
		setString("userName", name);
	}

	public static synchronized void setString(String key, String value)
	{
		keys.put(key, value);
		Log.i(TAG, "setString(" + key + ", " + value + ")");
	}
}
