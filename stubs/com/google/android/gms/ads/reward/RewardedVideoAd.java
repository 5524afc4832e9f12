package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): a rewarded video.
 */
public interface RewardedVideoAd
{
	void setRewardedVideoAdListener(RewardedVideoAdListener listener);
	void loadAd(String adUnitId, AdRequest request);
	boolean isLoaded();
	void show();
}
