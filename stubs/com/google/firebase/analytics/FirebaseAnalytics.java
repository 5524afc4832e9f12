/*
 * Unlike Firebase Analytics, nothing is checked or sent: names and values are logged as given,
 * without the SDK's limits on event and parameter names.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics (not served here): each call logs what it got.
 */
public class FirebaseAnalytics
{
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics instance;

	private FirebaseAnalytics(Context context)
	{
		Log.i(TAG, "started for " + context.getPackageName());
	}

	public static synchronized FirebaseAnalytics getInstance(Context context)
	{
		if (instance == null)
			instance = new FirebaseAnalytics(context);
		return instance;
	}

	public void setUserId(String id)
	{
		Log.i(TAG, "setUserId(" + id + ")");
	}

	public void setUserProperty(String name, String value)
	{
		Log.i(TAG, "setUserProperty(" + name + ", " + value + ")");
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride)
	{
		Log.i(TAG, "setCurrentScreen(" + activity.getClass().getSimpleName() + ", " + screenName + ", " + screenClassOverride + ")");
	}

	public void logEvent(String name, Bundle params)
	{
		Log.i(TAG, "logEvent(" + name + ", " + params + ")");
	}
}
