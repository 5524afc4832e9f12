package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): what its ads share. A load
 * succeeds for any ad unit id but an empty one; a show plays a loaded ad, which must load again
 * before the next. Every listener hears on the main looper.
 */
abstract class Ads
{
	static final int ERROR_CODE_INVALID_REQUEST = 1;

	private static final Handler handler = new Handler(Looper.getMainLooper());

	private boolean loaded = false;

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

	abstract void onLoaded();

	abstract void onFailedToLoad(int errorCode);

	void load(String kind, String adUnitId, AdRequest request)
	{
		loaded = false;
		final boolean valid = request(kind, adUnitId, request);
		post(new Runnable() {
			public void run() {
				if (valid) {
					loaded = true;
					onLoaded();
				}
				else {
					onFailedToLoad(ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	void show(Runnable events)
	{
		if (!loaded)
			return;
		loaded = false;
		post(events);
	}
}
