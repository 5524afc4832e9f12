package com.applovin.b;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the AppLovin ad SDK's entry point (an ad service, not rebuilt): keeps the activity
 * it is handed.
 */
public class n
{
	private static Activity activity;

	public static void b(Activity hostActivity)
	{
		activity = hostActivity;
		Log.i("AppLovin", "initialized with " + activity.getClass().getSimpleName());
	}
}
