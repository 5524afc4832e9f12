package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): a full-screen ad; a show
 * opens and closes it.
 */
public class InterstitialAd extends Ads
{
	private String adUnitId;
	private AdListener adListener;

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

	/**
	 * Events go to the listener unchecked, so with none set they throw in this stub, unlike the
	 * SDK.
	 */
	@Override
	void onLoaded()
	{
		adListener.onAdLoaded();
	}

	@Override
	void onFailedToLoad(int errorCode)
	{
		adListener.onAdFailedToLoad(errorCode);
	}

	public void loadAd(AdRequest request)
	{
		load("interstitial", adUnitId, request);
	}

	public void show()
	{
		show(new Runnable() {
			public void run() {
				adListener.onAdOpened();
				adListener.onAdClosed();
			}
		});
	}
}
