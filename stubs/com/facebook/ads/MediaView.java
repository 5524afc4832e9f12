package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): where a native
 * ad's media goes, shown as a plain coloured view.
 */
public class MediaView extends View
{
	public MediaView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setBackgroundColor(Color.rgb(96, 125, 139));
	}
}
