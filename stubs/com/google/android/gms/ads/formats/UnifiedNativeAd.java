package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): a loaded native ad. Its
 * assets are plain: a headline, a body naming the ad unit, a call to action, an icon, a rating and
 * an advertiser; it has no price, store or video.
 */
public class UnifiedNativeAd
{
	private final String adUnitId;
	private final VideoController videoController = new VideoController();

	public UnifiedNativeAd(Context context, String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public interface OnUnifiedNativeAdLoadedListener
	{
		void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
	}

	public static class Image
	{
		private final Drawable drawable;

		Image(Drawable drawable)
		{
			this.drawable = drawable;
		}

		public Drawable getDrawable()
		{
			return drawable;
		}
	}

	public VideoController getVideoController()
	{
		return videoController;
	}

	public String getHeadline()
	{
		return "Stand-in ad";
	}

	public String getBody()
	{
		return "Native ad of " + adUnitId;
	}

	public String getCallToAction()
	{
		return "Open";
	}

	public Image getIcon()
	{
		return new Image(new ColorDrawable(Color.rgb(33, 150, 243)));
	}

	public String getPrice()
	{
		return null;
	}

	public String getStore()
	{
		return null;
	}

	public Double getStarRating()
	{
		return 4.5;
	}

	public String getAdvertiser()
	{
		return "Stand-in advertiser";
	}
}
