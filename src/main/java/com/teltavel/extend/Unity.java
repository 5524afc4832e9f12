/*
 * Connects Unity Ads to the script layer: it registers commands to initialize the SDK, check
 * whether a placement is ready and show an ad, and it relays the SDK's listener events back to the
 * script as posted callbacks. The activity stored by onRegisterScript is used by both init and
 * playAd, so it must be set before those commands run. One static listener instance is handed to
 * the SDK at init and receives every ad event.
 */
package com.teltavel.extend;

import android.app.Activity;

import com.teltavel.engine.ModScript;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

class Unity {
	private static Activity activity = null;
	private static IUnityAdsListener adsListener = new IUnityAdsListener() {
		@Override
		public void onUnityAdsReady(String placementId) {
			ModScript.postCallback("Unity.onUnityAdsReady", placementId);
		}
		@Override
		public void onUnityAdsStart(String placementId) {
			ModScript.postCallback("Unity.onUnityAdsStart", placementId);
		}
		@Override
		public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
			// Arguments are added with the finish state first and the placement id second, the
			// reverse of this method's parameter order; the script callback receives them in that
			// order.
			LuaArgs args = new LuaArgs();
			args.addObject(finishState.toString());
			args.addObject(placementId);
			ModScript.postCallback("Unity.onUnityAdsFinish", args);
		}
		@Override
		public void onUnityAdsError(UnityAds.UnityAdsError error, String placementId) {
			LuaArgs args = new LuaArgs();
			args.addObject(error.toString());
			args.addObject(placementId);
			ModScript.postCallback("Unity.onUnityAdsError", args);
		}
	};
	
	public static void onRegisterScript(Activity activity) {
		Unity.activity = activity;
		
		ScriptEngine.register("Unity.init", new ScriptFunction() {
			@Override
			public void call(ScriptEngine engine) {
				String gameId = engine.nextString();
				// A missing test-mode argument reads as false.
				boolean testMode = engine.nextBoolean();
				UnityAds.initialize(Unity.activity, gameId, Unity.adsListener, testMode);
			}
		});
		
		ScriptEngine.register("Unity.isAdPlayable", new ScriptFunction() {
			@Override
			public void call(ScriptEngine engine) {
				// Pushes exactly one boolean, so invoke returns 1 for this command.
				engine.pushBoolean(UnityAds.isReady(engine.nextString()));
			}
		});
		
		ScriptEngine.register("Unity.playAd", new ScriptFunction() {
			@Override
			public void call(ScriptEngine engine) {
				String placementId = engine.nextString();
				UnityAds.show(Unity.activity, placementId);
			}
		});
	}
}
