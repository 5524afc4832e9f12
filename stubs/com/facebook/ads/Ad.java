package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): an ad of one
 * placement.
 */
public interface Ad
{
	String getPlacementId();
	void loadAd();
	void destroy();
}
