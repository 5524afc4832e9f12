/*
 * Exercises the Unity, Vungle, AppLovin, Flurry and Firebase calls through the engine and checks
 * their callbacks with received() and their SDK log lines with logs(). The rules checked are: ads
 * are ready only after a callback, unknown or empty ids give errors, startup hands over the
 * activity, events before init are dropped, and user keys reach analytics and the crash reporter.
 */
package com.teltavel.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltavel.engine.EngineTest;
import com.teltavel.engine.Launcher;

import java.util.Arrays;

import org.junit.Test;

/**
 * Unity, Vungle, AppLovin, Flurry and Firebase through their stand-ins.
 */
public class ServicesTest extends EngineTest
{
	@Test
	public void unityReadiesPlaysAndReportsErrors()
	{
		// An empty game id fails initialisation with INITIALIZE_FAILED.
		call("'Unity.init', ''");
		assertEquals(Arrays.asList("Unity.onUnityAdsError, INITIALIZE_FAILED, no game id"), received());

		call("'Unity.init', '1234567', true");
		// Right after init nothing is playable yet; readiness arrives only as a later callback.
		assertEquals("false", call("'Unity.isAdPlayable', 'rewardedVideo'"));
		assertEquals(Arrays.asList("Unity.onUnityAdsReady, rewardedVideo"), received());
		assertEquals("true", call("'Unity.isAdPlayable', 'rewardedVideo'"));

		call("'Unity.playAd', 'rewardedVideo'");
		// A placement that never loaded gets SHOW_ERROR. After the finish, the played placement
		// becomes ready again, listed last.
		call("'Unity.playAd', 'never-loaded'");
		assertEquals(Arrays.asList("Unity.onUnityAdsStart, rewardedVideo", "Unity.onUnityAdsFinish, COMPLETED, rewardedVideo",
				"Unity.onUnityAdsError, SHOW_ERROR, never-loaded", "Unity.onUnityAdsReady, rewardedVideo"), received());
	}

	@Test
	public void vungleLoadsAndPlaysOnlyItsPlacements()
	{
		// The placements are fixed at init, so loading one not listed fails with onUnableToPlayAd.
		call("'Vungle.init', 'app-1', { 'PLACE-A' }");
		call("'Vungle.loadAd', 'PLACE-A'");
		call("'Vungle.loadAd', 'PLACE-X'");
		assertEquals(Arrays.asList("Vungle.onAdAvailabilityUpdate, PLACE-A, true",
				"Vungle.onUnableToPlayAd, PLACE-X, not a placement of this app"), received());
		assertEquals("true, false", call("'Vungle.isAdPlayable', 'PLACE-A'") + ", " + call("'Vungle.isAdPlayable', 'PLACE-X'"));

		call("'Vungle.playAd', 'PLACE-A'");
		// This second play comes before any reload and produces no events; the only availability
		// update is false, after the first play ends.
		call("'Vungle.playAd', 'PLACE-A'");
		assertEquals(Arrays.asList("Vungle.onAdStart, PLACE-A", "Vungle.onAdEnd, PLACE-A, true, false",
				"Vungle.onAdAvailabilityUpdate, PLACE-A, false"), received());
	}

	@Test
	public void appLovinGetsTheActivityWhenRegistered()
	{
		// A fresh launch is needed because the activity is handed over only during startup.
		controller.pause().stop().destroy();
		controller = Launcher.start();
		assertTrue(logs("AppLovin").contains("initialized with ModActivity"));
	}

	@Test
	public void flurryGetsEventsTimersAndPayments()
	{
		// An event sent before init is dropped, and the log says so.
		call("'Flurry.onEvent', 'early'");
		call("'Flurry.init', 'KEY-1'");
		call("'Flurry.onEvent', 'level', { n = '3' }");
		// A parameter string that is not JSON logs the event with no parameters.
		call("'Flurry.onEvent', 'plain', 'not json'");
		call("'Flurry.onTimerBegin', 'boss'");
		call("'Flurry.onTimerEnd', 'boss'");
		// The call takes the currency before the quantity and price, while the logged payment puts
		// it after the price.
		call("'Flurry.onPayment', 'Gems', 'gems.10', 'USD', 2, 0.99, 'tx-1', { store = 'play' }");
		String log = logs("FlurryAgent");
		assertTrue(log.contains("not initialized, dropped logEvent(early)"));
		assertTrue(log.contains("build(com.teltavel.app, KEY-1) log=true captureUncaughtExceptions=true"));
		assertTrue(log.contains("logEvent(level, {n=3})\nlogEvent(plain)\nlogEvent(boss, timed=true)\nendTimedEvent(boss) "));
		assertTrue(log.contains("logPayment(Gems, gems.10, 2, 0.99, USD, tx-1, {store=play})"));
	}

	@Test
	public void firebaseReachesAnalyticsAndTheCrashReporter()
	{
		call("'Firebase.init'");
		call("'Firebase.setUserID', 'u-9'");
		call("'Firebase.setUserName', 'Ann'");
		call("'Firebase.setUserProperty', 'tier', 'gold'");
		call("'Firebase.setCurrentScreen', 'shop', 'ShopScreen'");
		call("'Firebase.setRuntimeStatus', 'level', '4'");
		call("'Firebase.logEvent', 'buy', { item = 'sword', count = 2 }");
		String analytics = logs("FirebaseAnalytics");
		// The user name and runtime status are not expected in analytics, only the id, the
		// property and the screen with the activity's name.
		assertTrue(analytics.contains("setUserId(u-9)\nsetUserProperty(tier, gold)\nsetCurrentScreen(ModActivity, shop, ShopScreen)\n"));
		assertTrue(analytics.contains("logEvent(buy, Bundle[{"));
		// The bundle's key order is not relied on, so the two items are checked separately.
		assertTrue(analytics.contains("item=sword") && analytics.contains("count=2"));
		// The crash reporter gets the user id, the name and the runtime status as string keys, in
		// call order.
		assertEquals("setString(userIdentifier, u-9)\nsetString(userName, Ann)\nsetString(level, 4)\n", logs("Crashlytics"));
	}
}
