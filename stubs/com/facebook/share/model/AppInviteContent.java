package com.facebook.share.model;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): an invite to the app's link,
 * with an optional preview image.
 */
public class AppInviteContent extends ShareContent
{
	private AppInviteContent(Bundle bundle)
	{
		super(bundle);
	}

	public static class Builder
	{
		private final Bundle bundle = new Bundle();

		public Builder setApplinkUrl(String url)
		{
			bundle.putString("applink_url", url);
			return this;
		}

		public Builder setPreviewImageUrl(String url)
		{
			bundle.putString("preview_image_url", url);
			return this;
		}

		public AppInviteContent build()
		{
			return new AppInviteContent(new Bundle(bundle));
		}
	}
}
