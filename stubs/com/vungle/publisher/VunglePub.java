package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Vungle SDK (an ad service, not rebuilt). Only the placements given to init
 * load; a loaded placement is playable until it plays through. The listeners hear every event on
 * the main looper.
 */
public class VunglePub
{
	private static final VunglePub instance = new VunglePub();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AdConfig globalAdConfig = new AdConfig();
	private final Set<String> placements = new HashSet<String>();
	private final Set<String> playable = new HashSet<String>();
	private List<VungleAdEventListener> listeners = Arrays.asList();

	public static VunglePub getInstance()
	{
		return instance;
	}

	/**
	 * The init listener is not used by the stand-in.
	 */
	public synchronized void init(Context context, String appId, String[] placementIds, Object initListener)
	{
		placements.clear();
		if (appId != null && placementIds != null)
			placements.addAll(Arrays.asList(placementIds));
	}

	public synchronized void clearAndSetEventListeners(VungleAdEventListener... eventListeners)
	{
		listeners = Arrays.asList(eventListeners);
	}

	public synchronized void loadAd(final String placementId)
	{
		final boolean known = placements.contains(placementId);
		// A known placement becomes playable at once, with nothing fetched, unlike the Vungle SDK,
		// which downloads the ad over the network first.
		if (known)
			playable.add(placementId);
		post(new Event() {
			public void send(VungleAdEventListener listener) {
				if (known)
					listener.onAdAvailabilityUpdate(placementId, true);
				else
					listener.onUnableToPlayAd(placementId, "not a placement of this app");
			}
		});
	}

	public synchronized boolean isAdPlayable(String placementId)
	{
		return playable.contains(placementId);
	}

	public AdConfig getGlobalAdConfig()
	{
		return globalAdConfig;
	}

	public synchronized void playAd(final String placementId, AdConfig config)
	{
		final boolean played = playable.remove(placementId);
		// Start and end are posted together with no ad shown, unlike the Vungle SDK, which plays
		// the ad in its own activity.
		post(new Event() {
			public void send(VungleAdEventListener listener) {
				if (!played) {
					listener.onUnableToPlayAd(placementId, "no ad loaded");
					return;
				}
				listener.onAdStart(placementId);
				listener.onAdEnd(placementId, true, false);
				listener.onAdAvailabilityUpdate(placementId, false);
			}
		});
	}

	private interface Event
	{
		void send(VungleAdEventListener listener);
	}

	private void post(final Event event)
	{
		final List<VungleAdEventListener> targets = listeners;
		handler.post(new Runnable() {
			public void run() {
				for (VungleAdEventListener listener : targets)
					event.send(listener);
			}
		});
	}
}
