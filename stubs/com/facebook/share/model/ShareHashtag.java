package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a hashtag to share.
 */
public class ShareHashtag
{
	final String hashtag;

	private ShareHashtag(String hashtag)
	{
		this.hashtag = hashtag;
	}

	public static class Builder
	{
		private String hashtag;

		public Builder setHashtag(String value)
		{
			hashtag = value;
			return this;
		}

		public ShareHashtag build()
		{
			return new ShareHashtag(hashtag);
		}
	}
}
