package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a native ad. Its
 * assets are plain: an advertiser, a body naming the placement, a social
 * context, a call to action and the sponsored label; registering a view logs its impression.
 */
public class NativeAd extends BaseAd<NativeAdListener>
{
	private View registeredView = null;

	public NativeAd(Context context, String placementId)
	{
		super(placementId);
	}

	public String getAdvertiserName()
	{
		return "Stand-in advertiser";
	}

	public String getAdBodyText()
	{
		return "Native ad of " + getPlacementId();
	}

	public String getAdSocialContext()
	{
		return "Stand-in social context";
	}

	public boolean hasCallToAction()
	{
		return true;
	}

	public String getAdCallToAction()
	{
		return "Open";
	}

	public String getSponsoredTranslation()
	{
		return "Sponsored";
	}

	public void unregisterView()
	{
		registeredView = null;
	}

	/**
	 * The media, icon and clickable views are ignored in this stub; the SDK makes the clickable
	 * views report clicks.
	 */
	public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews)
	{
		registeredView = view;
		handler.post(new Runnable() {
			public void run() {
				listener.onLoggingImpression(NativeAd.this);
			}
		});
	}
}
