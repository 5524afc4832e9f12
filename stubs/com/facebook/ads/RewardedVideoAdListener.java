package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the events of a
 * rewarded video.
 */
public interface RewardedVideoAdListener extends AdListener
{
	void onRewardedVideoCompleted();
	void onRewardedVideoClosed();
}
