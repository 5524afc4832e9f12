package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the events of a
 * full-screen ad.
 */
public interface InterstitialAdListener extends AdListener
{
	void onInterstitialDisplayed(Ad ad);
	void onInterstitialDismissed(Ad ad);
}
