package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): photos to share; the dialog is
 * handed how many there are and which were made by the user.
 */
public class SharePhotoContent extends ShareContent
{
	private SharePhotoContent(List<SharePhoto> photos)
	{
		super(toBundle(photos));
	}

	private static Bundle toBundle(List<SharePhoto> photos)
	{
		Bundle bundle = new Bundle();
		boolean[] userGenerated = new boolean[photos.size()];
		for (int i = 0; i < userGenerated.length; i++)
			userGenerated[i] = photos.get(i).userGenerated;
		bundle.putInt("photos", photos.size());
		bundle.putBooleanArray("user_generated", userGenerated);
		return bundle;
	}

	public static class Builder
	{
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo)
		{
			photos.add(photo);
			return this;
		}

		public SharePhotoContent build()
		{
			return new SharePhotoContent(new ArrayList<SharePhoto>(photos));
		}
	}
}
