package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a rewarded video;
 * a show logs its impression, completes and closes.
 */
public class RewardedVideoAd extends BaseAd<RewardedVideoAdListener>
{
	public RewardedVideoAd(Context context, String placementId)
	{
		super(placementId);
	}

	public void show()
	{
		show(new Runnable() {
			public void run() {
				listener.onLoggingImpression(RewardedVideoAd.this);
				listener.onRewardedVideoCompleted();
				listener.onRewardedVideoClosed();
			}
		});
	}
}
