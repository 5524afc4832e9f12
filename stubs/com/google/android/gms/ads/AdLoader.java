/*
 * Unlike the SDK, no ad server is asked: the native ad arrives on the main looper whenever the ad
 * unit id is non-empty, and otherwise the AdListener gets ERROR_CODE_INVALID_REQUEST.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): loads one native ad for
 * an ad unit id.
 */
public class AdLoader
{
	private final Builder builder;

	private AdLoader(Builder builder)
	{
		this.builder = builder;
	}

	public void loadAd(AdRequest request)
	{
		final boolean valid = Ads.request("native", builder.adUnitId, request);
		Ads.post(new Runnable() {
			public void run() {
				if (valid)
					builder.nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(builder.context, builder.adUnitId));
				else
					builder.adListener.onAdFailedToLoad(Ads.ERROR_CODE_INVALID_REQUEST);
			}
		});
	}

	public static class Builder
	{
		private final Context context;
		private final String adUnitId;
		private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
		private AdListener adListener;

		public Builder(Context context, String adUnitId)
		{
			this.context = context;
			this.adUnitId = adUnitId;
		}

		public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener)
		{
			nativeListener = listener;
			return this;
		}

		public Builder withAdListener(AdListener listener)
		{
			adListener = listener;
			return this;
		}

		public AdLoader build()
		{
			return new AdLoader(this);
		}
	}
}
