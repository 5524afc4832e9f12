package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the app invite dialog; a
 * success carries the result's extras as its data.
 */
public class AppInviteDialog extends ContentDialog<AppInviteDialog.Result>
{
	public static final String ACTION_APP_INVITE = "com.facebook.APP_INVITE";
	public static final int REQUEST_APP_INVITE = 64208;

	public AppInviteDialog(Activity activity)
	{
		super(activity, ACTION_APP_INVITE, REQUEST_APP_INVITE);
	}

	public static class Result
	{
		private final Bundle data;

		Result(Bundle data)
		{
			this.data = data;
		}

		public Bundle getData()
		{
			return data;
		}
	}

	@Override
	Result result(Bundle extras)
	{
		return new Result(extras);
	}

	public void show(AppInviteContent content)
	{
		start(content);
	}
}
