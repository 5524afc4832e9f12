package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): a full-screen ad; a show
 * opens and closes it, and it must load again before the next.
 */
public class InterstitialAd
{
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String id)
	{
		adUnitId = id;
	}

	public String getAdUnitId()
	{
		return adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		adListener = listener;
	}

	public void loadAd(AdRequest request)
	{
		loaded = false;
		final boolean valid = Ads.request("interstitial", adUnitId, request);
		Ads.post(new Runnable() {
			public void run() {
				if (valid) {
					loaded = true;
					adListener.onAdLoaded();
				}
				else {
					adListener.onAdFailedToLoad(Ads.ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		if (!loaded)
			return;
		loaded = false;
		Ads.post(new Runnable() {
			public void run() {
				adListener.onAdOpened();
				adListener.onAdClosed();
			}
		});
	}
}
