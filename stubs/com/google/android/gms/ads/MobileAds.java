package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): its start and the one
 * rewarded video, which a show plays through and rewards; it must load again before the next.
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

	private static class Rewarded implements RewardedVideoAd
	{
		private RewardedVideoAdListener listener;
		private boolean loaded = false;

		public void setRewardedVideoAdListener(RewardedVideoAdListener adListener)
		{
			listener = adListener;
		}

		public void loadAd(String adUnitId, AdRequest request)
		{
			loaded = false;
			final boolean valid = Ads.request("rewarded", adUnitId, request);
			Ads.post(new Runnable() {
				public void run() {
					if (valid) {
						loaded = true;
						listener.onRewardedVideoAdLoaded();
					}
					else {
						listener.onRewardedVideoAdFailedToLoad(Ads.ERROR_CODE_INVALID_REQUEST);
					}
				}
			});
		}

		public boolean isLoaded()
		{
			return loaded;
		}

		public void show()
		{
			if (!loaded)
				return;
			loaded = false;
			Ads.post(new Runnable() {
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
