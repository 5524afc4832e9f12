package com.facebook.share.model;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): what a share dialog shares, as
 * the extras it hands the dialog.
 */
public abstract class ShareContent
{
	public abstract Bundle toBundle();
}
