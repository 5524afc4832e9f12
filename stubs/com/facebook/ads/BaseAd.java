package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): what its ads
 * share. A load succeeds for any placement id but an empty one; a show plays
 * a loaded ad, which must load again before the next. Every listener hears on the main looper.
 */
abstract class BaseAd<LISTENER extends AdListener> implements Ad
{
	static final Handler handler = new Handler(Looper.getMainLooper());

	private final String placementId;
	private boolean loaded = false;
	private boolean destroyed = false;
	LISTENER listener;

	BaseAd(String placementId)
	{
		this.placementId = placementId;
	}

	public void setAdListener(LISTENER adListener)
	{
		listener = adListener;
	}

	public String getPlacementId()
	{
		return placementId;
	}

	public boolean isAdLoaded()
	{
		return loaded;
	}

	public void loadAd()
	{
		if (destroyed)
			return;
		loaded = false;
		load(this, listener, new Runnable() {
			public void run() {
				loaded = true;
			}
		});
	}

	/**
	 * A destroyed ad loads and shows no more.
	 */
	public void destroy()
	{
		destroyed = true;
		loaded = false;
	}

	static void load(final Ad ad, final AdListener listener, final Runnable loadedAction)
	{
		// Any non-empty id loads with no network call, unlike the SDK, which fetches each ad from
		// its server.
		final boolean valid = ad.getPlacementId() != null && !ad.getPlacementId().isEmpty();
		Log.i("AudienceNetwork", ad.getClass().getSimpleName() + " load " + ad.getPlacementId() + (valid ? "" : ": no placement id"));
		handler.post(new Runnable() {
			public void run() {
				if (valid) {
					loadedAction.run();
					listener.onAdLoaded(ad);
				}
				else {
					listener.onError(ad, new AdError("no placement id"));
				}
			}
		});
	}

	void show(Runnable events)
	{
		if (!loaded)
			return;
		loaded = false;
		handler.post(events);
	}
}
