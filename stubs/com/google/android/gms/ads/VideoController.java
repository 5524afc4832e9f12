package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): a native ad's video. The
 * stand-in's ads have none, so no video event comes.
 */
public class VideoController
{
	private VideoLifecycleCallbacks callbacks;

	public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks videoCallbacks)
	{
		callbacks = videoCallbacks;
	}

	public abstract static class VideoLifecycleCallbacks
	{
		public void onVideoEnd() {}
	}
}
