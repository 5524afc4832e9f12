package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): the AdChoices
 * mark of a native ad, shown as a small plain square.
 */
public class AdChoicesView extends View
{
	public AdChoicesView(Context context, NativeAd ad, boolean expandable)
	{
		super(context);
		setBackgroundColor(Color.rgb(158, 158, 158));
		setMinimumWidth(24);
		setMinimumHeight(24);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
			resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}
}
