package com.facebook.share;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): what a share gives back.
 */
public interface Sharer
{
	class Result
	{
		private final String postId;

		public Result(String postId)
		{
			this.postId = postId;
		}

		public String getPostId()
		{
			return postId;
		}
	}
}
