package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a link to share, with an
 * optional quote and hashtag.
 */
public class ShareLinkContent extends ShareContent
{
	private ShareLinkContent(Bundle bundle)
	{
		super(bundle);
	}

	public static class Builder
	{
		private final Bundle bundle = new Bundle();

		public Builder setContentUrl(Uri url)
		{
			bundle.putString("link", String.valueOf(url));
			return this;
		}

		public Builder setQuote(String quote)
		{
			bundle.putString("quote", quote);
			return this;
		}

		/**
		 * A null hashtag throws in this stub; the SDK takes null as no hashtag.
		 */
		public Builder setShareHashtag(ShareHashtag hashtag)
		{
			bundle.putString("hashtag", hashtag.hashtag);
			return this;
		}

		public ShareLinkContent build()
		{
			return new ShareLinkContent(new Bundle(bundle));
		}
	}
}
