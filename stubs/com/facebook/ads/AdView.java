package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a banner, shown
 * as a plain coloured view of its AdSize in dp. A negative width is the full width it is given; a
 * negative height is a smart banner's, 32, 50 or 90 dp by the screen's height.
 */
public class AdView extends View implements Ad
{
	private final String placementId;
	private final AdSize adSize;
	private AdListener listener;
	private boolean destroyed = false;

	public AdView(Context context, String placementId, AdSize adSize)
	{
		super(context);
		this.placementId = placementId;
		this.adSize = adSize;
		setBackgroundColor(Color.rgb(66, 103, 178));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float screen = metrics.heightPixels / metrics.density;
		int width = adSize.width < 0 ? MeasureSpec.getSize(widthMeasureSpec) : (int)(adSize.width * metrics.density + 0.5f);
		int height = (int)((adSize.height < 0 ? (screen <= 400 ? 32 : screen <= 720 ? 50 : 90) : adSize.height) * metrics.density + 0.5f);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	public void setAdListener(AdListener adListener)
	{
		listener = adListener;
	}

	public String getPlacementId()
	{
		return placementId;
	}

	/**
	 * A destroyed banner loads no more.
	 */
	public void destroy()
	{
		destroyed = true;
	}

	public void loadAd()
	{
		if (destroyed)
			return;
		Log.i("AudienceNetwork", "banner " + adSize);
		BaseAd.load(this, listener, new Runnable() {
			public void run() {
			}
		});
	}
}
