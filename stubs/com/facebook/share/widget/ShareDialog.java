package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the share dialog; a success
 * carries the "post_id" of the new post.
 */
public class ShareDialog extends ContentDialog<Sharer.Result>
{
	public static final String ACTION_SHARE = "com.facebook.SHARE";
	public static final int REQUEST_SHARE = 64207;

	public ShareDialog(Activity activity)
	{
		super(activity, ACTION_SHARE, REQUEST_SHARE);
	}

	@Override
	Sharer.Result result(Bundle extras)
	{
		return new Sharer.Result(extras.getString("post_id"));
	}

	public void show(ShareContent content)
	{
		start(content);
	}
}
