package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's app events (an analytics service): logs what it got.
 */
public class AppEventsLogger
{
	public static void activateApp(Application application)
	{
		Log.i("AppEventsLogger", "activateApp(" + application.getPackageName() + ")");
	}
}
