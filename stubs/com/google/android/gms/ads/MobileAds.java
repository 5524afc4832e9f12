/*
 * Unlike the SDK, initialize only logs the app id, and showing the rewarded video fires opened,
 * started, rewarded, completed and closed all at once, with a RewardItem that has no type or
 * amount.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): its start and the one
 * rewarded video, which a show plays through and rewards.
 */
public class MobileAds
{
	private static RewardedVideoAd rewardedVideoAd = null;

	public static void initialize(Context context, String appId)
	{
		Log.i("MobileAds", "initialize(" + appId + ")");
	}

	public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context)
	{
		if (rewardedVideoAd == null)
			rewardedVideoAd = new Rewarded();
		return rewardedVideoAd;
	}

	private static class Rewarded extends Ads implements RewardedVideoAd
	{
		private RewardedVideoAdListener listener;

		public void setRewardedVideoAdListener(RewardedVideoAdListener adListener)
		{
			listener = adListener;
		}

		@Override
		void onLoaded()
		{
			listener.onRewardedVideoAdLoaded();
		}

		@Override
		void onFailedToLoad(int errorCode)
		{
			listener.onRewardedVideoAdFailedToLoad(errorCode);
		}

		public void loadAd(String adUnitId, AdRequest request)
		{
			load("rewarded", adUnitId, request);
		}

		public void show()
		{
			show(new Runnable() {
				public void run() {
					listener.onRewardedVideoAdOpened();
					listener.onRewardedVideoStarted();
					listener.onRewarded(new RewardItem());
					listener.onRewardedVideoCompleted();
					listener.onRewardedVideoAdClosed();
				}
			});
		}
	}
}
