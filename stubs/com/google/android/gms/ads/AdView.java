package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): a banner, shown as a plain
 * coloured view.
 */
public class AdView extends View
{
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.rgb(255, 193, 7));
	}

	public void setAdSize(AdSize size)
	{
		adSize = size;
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
		final boolean valid = Ads.request("banner " + adSize, adUnitId, request);
		final AdListener listener = adListener;
		Ads.post(new Runnable() {
			public void run() {
				if (valid)
					listener.onAdLoaded();
				else
					listener.onAdFailedToLoad(Ads.ERROR_CODE_INVALID_REQUEST);
			}
		});
	}
}
