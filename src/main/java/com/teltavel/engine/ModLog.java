/*
 * Static logging facade that sends each message to both the Crashlytics breadcrumb log and Android
 * logcat at the same level. The Throwable variant also records the exception with Crashlytics and,
 * once setCrashReporter has named a Lua callback, posts the stack trace text to it through
 * ModScript.
 */
package com.teltavel.engine;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ModLog 
{
	// DEFAULT STATIC CONFIG PROPERTIES
	public static String tag = "ModLog";

	// CRASH REPORT
	private static String crashReportTarget = null;
	private static String crashTag = "ModLog";

	public static void setCrashReporter(String target)
	{
		// Passing null stops stack traces being forwarded to Lua.
		crashReportTarget = target;
	}

	public static void e(String log, Throwable t)
	{
		Crashlytics.log(Log.ERROR, crashTag, log);
		Crashlytics.logException(t);

		Log.e(tag, log, t);

		// The full trace is rendered to text on every call, even when no target is set.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		String stackTrace = sw.toString();
	
		if (crashReportTarget != null)
			ModScript.postCallback(crashReportTarget, stackTrace);
	}
	
	public static void e(String log)
	{
		Crashlytics.log(Log.ERROR, crashTag, log);
		Log.e(tag, log);
	}
	
	public static void w(String log)
	{
		Crashlytics.log(Log.WARN, crashTag, log);
		Log.w(tag, log);
	}
	
	public static void d(String log)
	{
		Crashlytics.log(Log.DEBUG, crashTag, log);
		Log.d(tag, log);
	}
	
	public static void i(String log)
	{
		Crashlytics.log(Log.INFO, crashTag, log);
		Log.i(tag, log);
	}
}
