package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Unity Ads SDK (an ad service, not rebuilt). After initialize, a placement
 * starts loading the first time it is asked for and is ready once the main looper has run; a
 * show plays it to the end and loads it again. The listener hears every event on the main looper.
 */
public class UnityAds
{
	public enum FinishState { ERROR, SKIPPED, COMPLETED }
	public enum UnityAdsError { INITIALIZE_FAILED, SHOW_ERROR }

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Set<String> ready = new HashSet<String>();
	private static final Set<String> loading = new HashSet<String>();
	private static IUnityAdsListener listener = null;

	/**
	 * testMode is ignored; Unity Ads uses it for test ads.
	 */
	public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode)
	{
		if (gameId == null || gameId.isEmpty())
		{
			error(adsListener, UnityAdsError.INITIALIZE_FAILED, "no game id");
			return;
		}
		listener = adsListener;
	}

	public static synchronized boolean isReady(String placementId)
	{
		if (listener != null && !ready.contains(placementId))
			load(placementId);
		return ready.contains(placementId);
	}

	public static synchronized void show(Activity activity, final String placementId)
	{
		if (listener == null)
			return;
		if (!ready.remove(placementId))
		{
			error(listener, UnityAdsError.SHOW_ERROR, placementId);
			return;
		}
		final IUnityAdsListener target = listener;
		handler.post(new Runnable() {
			public void run() {
				target.onUnityAdsStart(placementId);
				// Always COMPLETED here; Unity Ads can also finish SKIPPED or ERROR.
				target.onUnityAdsFinish(placementId, FinishState.COMPLETED);
				isReady(placementId);
			}
		});
	}

	private static void load(final String placementId)
	{
		if (!loading.add(placementId))
			return;
		final IUnityAdsListener target = listener;
		handler.post(new Runnable() {
			public void run() {
				synchronized (UnityAds.class) {
					loading.remove(placementId);
					ready.add(placementId);
				}
				target.onUnityAdsReady(placementId);
			}
		});
	}

	private static void error(final IUnityAdsListener target, final UnityAdsError error, final String message)
	{
		if (target == null)
			return;
		handler.post(new Runnable() {
			public void run() {
				target.onUnityAdsError(error, message);
			}
		});
	}
}
