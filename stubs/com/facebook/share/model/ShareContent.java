package com.facebook.share.model;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): what a share dialog shares, as
 * the extras it hands the dialog.
 */
public class ShareContent
{
	private final Bundle bundle;

	ShareContent(Bundle bundle)
	{
		this.bundle = bundle;
	}

	public Bundle toBundle()
	{
		return bundle;
	}
}
