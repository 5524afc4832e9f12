/*
 * Unlike the Flurry agent, nothing leaves the device: build keeps only the key, each call writes
 * one log line, and logEvent returns nothing rather than an event record status.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent (not served here): after build, each event is logged
 * with what it got; a timed event's end logs how long it ran. Before build, events are dropped.
 */
public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";
	private static String apiKey = null;
	private static final Map<String, Long> timedEvents = new HashMap<String, Long>();

	public static class Builder
	{
		private boolean logEnabled = false;
		private boolean captureUncaughtExceptions = false;

		public Builder withLogEnabled(boolean enabled)
		{
			logEnabled = enabled;
			return this;
		}

		public Builder withCaptureUncaughtExceptions(boolean capture)
		{
			captureUncaughtExceptions = capture;
			return this;
		}

		public void build(Context context, String key)
		{
			apiKey = key;
			// The two builder flags only go into this log line; no uncaught-exception handler is
			// installed, as the real agent does with capture on.
			Log.i(TAG, "build(" + context.getPackageName() + ", " + key + ") log=" + logEnabled + " captureUncaughtExceptions=" + captureUncaughtExceptions);
		}
	}

	private static boolean record(String text)
	{
		if (apiKey == null)
		{
			Log.w(TAG, "not initialized, dropped " + text);
			return false;
		}
		Log.i(TAG, text);
		return true;
	}

	public static void logEvent(String name)
	{
		record("logEvent(" + name + ")");
	}

	public static void logEvent(String name, Map<String, String> params)
	{
		record("logEvent(" + name + ", " + params + ")");
	}

	public static void logEvent(String name, boolean timed)
	{
		if (record("logEvent(" + name + ", timed=" + timed + ")") && timed)
			timedEvents.put(name, System.currentTimeMillis());
	}

	public static void logEvent(String name, Map<String, String> params, boolean timed)
	{
		if (record("logEvent(" + name + ", " + params + ", timed=" + timed + ")") && timed)
			timedEvents.put(name, System.currentTimeMillis());
	}

	public static void endTimedEvent(String name)
	{
		endTimedEvent(name, null);
	}

	public static void endTimedEvent(String name, Map<String, String> params)
	{
		Long start = timedEvents.remove(name);
		record("endTimedEvent(" + name + (params != null ? ", " + params : "") + ") "
				+ (start != null ? (System.currentTimeMillis() - start) + " ms" : "not started"));
	}

	public static void logPayment(String productName, String productId, int quantity, double price,
			String currency, String transactionId, Map<String, String> params)
	{
		record("logPayment(" + productName + ", " + productId + ", " + quantity + ", " + price + ", "
				+ currency + ", " + transactionId + ", " + params + ")");
	}
}
