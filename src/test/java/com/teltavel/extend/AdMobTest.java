/*
 * Exercises the AdMob extension from Lua through MEScript.call: initialisation, the test device,
 * retry after failed loads, and rewarded, interstitial, banner and native ads. The ads SDK's calls
 * appear under the "MobileAds" log tag, and ad events come back as recorded Lua callbacks. Many
 * steps are posted to the main looper, so the tests run single tasks or idle it to observe the
 * state between steps.
 */
package com.teltavel.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.teltavel.app.R;
import com.teltavel.engine.EngineTest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class AdMobTest extends EngineTest
{
	/**
	 * Looks only at direct children of the content view.
	 */
	private static List<View> inContent(Class<?> type)
	{
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < content().getChildCount(); i++)
			if (type.isInstance(content().getChildAt(i)))
				views.add(content().getChildAt(i));
		return views;
	}

	@Test
	public void initTestDeviceAndRetryAfterTheDelay()
	{
		call("'AdMob.init'");
		call("'AdMob.init', 'ca-app-pub-1~2'");
		idleMain();
		// init without an id falls back to a default app id, and a later init with an id
		// initialises again.
		assertTrue(logs("MobileAds").contains("initialize(ca-app-pub-3940256099942544~3347511713)\ninitialize(ca-app-pub-1~2)"));

		call("'AdMob.setTestDevice', 'DEVICE-1'");
		call("'AdMob.setFailedRetryDelay', 2");
		call("'AdMob.loadInterstitialAd', ''");
		idleMain();
		// The empty unit id makes the interstitial load fail, and the request carries the test
		// device set just before.
		assertTrue(logs("MobileAds").contains("interstitial load  AdRequest{testDevices=[DEVICE-1]}: no ad unit id"));
		assertTrue(logs("ModLog").contains("AdMob.onInterstitialAdFailedToLoad: 1"));

		// With a 2-second retry delay, no second failure has happened by 1.9 s, but by 2.1 s the
		// retried load has failed again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(1, logs("ModLog").split("FailedToLoad").length - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(2, logs("ModLog").split("FailedToLoad").length - 1);
		// A long delay keeps further retries from firing for the rest of the run.
		call("'AdMob.setFailedRetryDelay', 3600");
	}

	@Test
	public void rewardedLoadsPlaysAndLoadsAgain() throws Exception
	{
		Field instance = Class.forName("com.teltavel.extend.AdMob").getDeclaredField("rewardedVideoAd");
		instance.setAccessible(true);
		// With the static ad cleared, isAdPlayable returns nothing, which differs from the "false"
		// it gives once a load has begun.
		instance.set(null, null);
		assertEquals("", call("'AdMob.isAdPlayable'"));

		call("'AdMob.loadAd', 'unit-r'");
		// One main-looper task starts the load without finishing it, so the ad is not yet playable
		// until received() settles the loopers.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("false", call("'AdMob.isAdPlayable'"));
		assertEquals(Arrays.asList("AdMob.onRewardedVideoAdLoaded, unit-r"), received());
		assertEquals("true", call("'AdMob.isAdPlayable'"));

		call("'AdMob.playAd'");
		// Playing runs through the rewarded events and ends by loading the same unit again.
		assertEquals(Arrays.asList("AdMob.onRewardedVideoAdOpened", "AdMob.onRewardedVideoStarted", "AdMob.onRewarded",
				"AdMob.onRewardedVideoCompleted, unit-r", "AdMob.onRewardedVideoAdClosed, unit-r",
				"AdMob.onRewardedVideoAdLoaded, unit-r"), received());
	}

	@Test
	public void interstitialIsPlayablePerUnitUntilShown()
	{
		call("'AdMob.loadInterstitialAd', 'unit-i'");
		// Before the loopers run the unit is unknown. Afterwards playability is kept per unit, so
		// another unit still returns nothing.
		assertEquals("", call("'AdMob.isInterstitialAdPlayable', 'unit-i'"));
		received();
		assertEquals("true", call("'AdMob.isInterstitialAdPlayable', 'unit-i'"));
		assertEquals("", call("'AdMob.isInterstitialAdPlayable', 'unit-other'"));

		call("'AdMob.playInterstitialAd', 'unit-i'");
		shadowOf(Looper.getMainLooper()).runOneTask();
		shadowOf(Looper.getMainLooper()).runOneTask();
		// After the open and close tasks the shown ad is no longer playable; once settled it is
		// playable again.
		assertEquals("false", call("'AdMob.isInterstitialAdPlayable', 'unit-i'"));
		assertEquals(Arrays.asList("AdMob.onInterstitialAdOpened, unit-i", "AdMob.onInterstitialAdClosed, unit-i"), received());
		assertEquals("true", call("'AdMob.isInterstitialAdPlayable', 'unit-i'"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void bannerJoinsTheContentAtTheBottomWhenShown()
	{
		call("'AdMob.showBannerAd', true");
		call("'AdMob.loadBannerAd', 'unit-b', 320, 50");
		received();
		List<View> banners = inContent(AdView.class);
		assertEquals(1, banners.size());
		int[] rules = ((RelativeLayout.LayoutParams)banners.get(0).getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
		View banner = banners.get(0);
		assertEquals(Util.dp2px(activity, 320) + "x" + Util.dp2px(activity, 50), banner.getWidth() + "x" + banner.getHeight());
		assertEquals(content().getHeight(), banner.getBottom());
		assertEquals((content().getWidth() - banner.getWidth()) / 2, banner.getLeft());

		// Loading without a size replaces the banner with a new view spanning the content's width
		// at 50 dp high.
		call("'AdMob.loadBannerAd', 'unit-b2'");
		received();
		assertEquals(1, inContent(AdView.class).size());
		assertNotSame(banner, inContent(AdView.class).get(0));
		banner = inContent(AdView.class).get(0);
		assertEquals(content().getWidth() + "x" + Util.dp2px(activity, 50), banner.getWidth() + "x" + banner.getHeight());

		call("'AdMob.showBannerAd', false");
		received();
		// Hiding removes the banner from the content.
		assertEquals(0, inContent(AdView.class).size());
	}

	@Test
	public void nativeAdIsBoundStyledAndHiddenWithANewRequest()
	{
		call("'AdMob.loadNativeAd', 'unit-n'");
		received();
		assertEquals("true", call("'AdMob.isNativeAdPlayable'"));

		call("'AdMob.showNativeAd', true, { textColor = '#FF0000', width = 300, height = 200, x = 10, y = 20, backgroundColor = '#FFFFFF', frameCorner = 8 }");
		received();
		View ad = content().findViewById(R.id.ad_native);
		assertEquals("Stand-in ad", ((TextView)ad.findViewById(R.id.ad_headline)).getText().toString());
		assertEquals(Color.RED, ((TextView)ad.findViewById(R.id.ad_headline)).getCurrentTextColor());
		assertEquals("Native ad of unit-n", ((TextView)ad.findViewById(R.id.ad_body)).getText().toString());
		assertEquals("Open", ((TextView)ad.findViewById(R.id.ad_call_to_action)).getText().toString());
		assertEquals(View.GONE, ad.findViewById(R.id.ad_price).getVisibility());
		assertEquals(View.GONE, ad.findViewById(R.id.ad_store).getVisibility());
		assertEquals(View.VISIBLE, ad.findViewById(R.id.ad_app_icon).getVisibility());
		assertEquals(4.5f, ((RatingBar)ad.findViewById(R.id.ad_stars)).getRating(), 0.01f);
		assertEquals("Stand-in advertiser", ((TextView)ad.findViewById(R.id.ad_advertiser)).getText().toString());

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)ad.getLayoutParams();
		assertEquals(Util.dp2px(activity, 300), params.width);
		// The ad is centred on the display, then moved by x and y. A positive x shifts it right,
		// and a positive y shifts it up because y is subtracted from the top margin.
		assertEquals(Device.getDisplayWidth() / 2 - Util.dp2px(activity, 300) / 2 + Util.dp2px(activity, 10), params.leftMargin);
		assertEquals(Device.getDisplayHeight() / 2 - Util.dp2px(activity, 200) / 2 - Util.dp2px(activity, 20), params.topMargin);

		call("'AdMob.showNativeAd', false");
		received();
		assertEquals(null, content().findViewById(R.id.ad_native));
		assertTrue(logs("MobileAds").contains("native load unit-n AdRequest{testDevices=["));
		// Three pieces from the split mean two native load requests for unit-n: hiding the ad
		// requested another.
		assertEquals(3, logs("MobileAds").split("native load unit-n").length);

		// loaded and shown in one script step: the view that shows is the one styled
		lua("MEScript.call('AdMob.loadNativeAd', 'unit-n2') MEScript.call('AdMob.showNativeAd', true, { width = 250, height = 150 })");
		received();
		// The width is from this show's style, 250 dp.
		assertEquals(Util.dp2px(activity, 250), content().findViewById(R.id.ad_native).getLayoutParams().width);
	}
}
