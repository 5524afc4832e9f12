package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): a request names the test
 * devices it was built with.
 */
public class AdRequest
{
	private final List<String> testDevices;

	private AdRequest(List<String> testDevices)
	{
		this.testDevices = testDevices;
	}

	@Override
	public String toString()
	{
		return "AdRequest{testDevices=" + testDevices + "}";
	}

	public static class Builder
	{
		private final List<String> testDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId)
		{
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest(new ArrayList<String>(testDevices));
		}
	}
}
