package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a dialog starts its activity for
 * a result with the content as extras; the result comes back through the CallbackManager.
 */
abstract class ContentDialog<RESULT>
{
	private final Activity activity;
	private final String action;
	private final int requestCode;

	ContentDialog(Activity activity, String action, int requestCode)
	{
		this.activity = activity;
		this.action = action;
		this.requestCode = requestCode;
	}

	abstract RESULT result(Bundle extras);

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback)
	{
		((CallbackManagerImpl)callbackManager).registerCallback(requestCode, callback, this::result);
	}

	void start(ShareContent content)
	{
		activity.startActivityForResult(new Intent(action).putExtras(content.toBundle()), requestCode);
	}
}
