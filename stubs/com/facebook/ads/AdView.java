package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a banner, shown
 * as a plain coloured view.
 */
public class AdView extends View implements Ad
{
	private final String placementId;
	private final AdSize adSize;
	private AdListener listener;

	public AdView(Context context, String placementId, AdSize adSize)
	{
		super(context);
		this.placementId = placementId;
		this.adSize = adSize;
		setBackgroundColor(Color.rgb(66, 103, 178));
	}

	public void setAdListener(AdListener adListener)
	{
		listener = adListener;
	}

	public String getPlacementId()
	{
		return placementId;
	}

	public void loadAd()
	{
		Log.i("AudienceNetwork", "banner " + adSize);
		BaseAd.load(this, listener, new Runnable() {
			public void run() {
			}
		});
	}
}
