package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): where a native ad's media
 * goes, shown as a plain coloured view.
 */
public class MediaView extends View
{
	public MediaView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setBackgroundColor(Color.rgb(96, 125, 139));
	}
}
