package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the events of a
 * native ad.
 */
public interface NativeAdListener extends AdListener
{
	void onMediaDownloaded(Ad ad);
}
