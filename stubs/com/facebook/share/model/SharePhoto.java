package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): one photo to share.
 */
public class SharePhoto
{
	final Bitmap bitmap;
	final boolean userGenerated;

	private SharePhoto(Bitmap bitmap, boolean userGenerated)
	{
		this.bitmap = bitmap;
		this.userGenerated = userGenerated;
	}

	public static class Builder
	{
		private Bitmap bitmap;
		private boolean userGenerated;

		public Builder setBitmap(Bitmap value)
		{
			bitmap = value;
			return this;
		}

		public Builder setUserGenerated(boolean value)
		{
			userGenerated = value;
			return this;
		}

		public SharePhoto build()
		{
			return new SharePhoto(bitmap, userGenerated);
		}
	}
}
