package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a full-screen ad;
 * a show displays it, logs its impression and dismisses it.
 */
public class InterstitialAd extends BaseAd<InterstitialAdListener>
{
	public InterstitialAd(Context context, String placementId)
	{
		super(placementId);
	}

	/**
	 * All three events fire at once from one show in this stub, unlike the SDK, where dismissal
	 * waits for the user.
	 */
	public void show()
	{
		show(new Runnable() {
			public void run() {
				listener.onInterstitialDisplayed(InterstitialAd.this);
				listener.onLoggingImpression(InterstitialAd.this);
				listener.onInterstitialDismissed(InterstitialAd.this);
			}
		});
	}
}
