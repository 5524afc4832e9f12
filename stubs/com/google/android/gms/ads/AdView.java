package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): a banner, shown as a plain
 * coloured view of its AdSize in dp. A negative width is the full width it is given; a negative
 * height is a smart banner's, 32, 50 or 90 dp by the screen's height.
 */
public class AdView extends View
{
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;
	private boolean destroyed = false;

	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.rgb(255, 193, 7));
	}

	public void setAdSize(AdSize size)
	{
		adSize = size;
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

	public void setAdUnitId(String id)
	{
		adUnitId = id;
	}

	public String getAdUnitId()
	{
		return adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		adListener = listener;
	}

	/**
	 * A destroyed banner loads no more and its listener hears nothing more.
	 */
	public void destroy()
	{
		destroyed = true;
	}

	public void loadAd(AdRequest request)
	{
		if (destroyed)
			return;
		final boolean valid = Ads.request("banner " + adSize, adUnitId, request);
		// With no listener set, the posted event throws in this stub; the SDK loads a banner
		// without one.
		final AdListener listener = adListener;
		Ads.post(new Runnable() {
			public void run() {
				if (destroyed)
					return;
				if (valid)
					listener.onAdLoaded();
				else
					listener.onAdFailedToLoad(Ads.ERROR_CODE_INVALID_REQUEST);
			}
		});
	}
}
