package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): what its ads share. A load
 * succeeds for any ad unit id but an empty one; every listener hears on the main looper.
 */
final class Ads
{
	static final int ERROR_CODE_INVALID_REQUEST = 1;

	private static final Handler handler = new Handler(Looper.getMainLooper());

	static boolean request(String kind, String adUnitId, AdRequest request)
	{
		boolean valid = adUnitId != null && !adUnitId.isEmpty();
		Log.i("MobileAds", kind + " load " + adUnitId + " " + request + (valid ? "" : ": no ad unit id"));
		return valid;
	}

	static void post(Runnable event)
	{
		handler.post(event);
	}
}
