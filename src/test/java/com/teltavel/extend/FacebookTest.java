/*
 * Drives the Facebook calls through the engine and checks what comes back. Login, share and invite
 * each start an activity for a result, and the helper answers it through the activity's result
 * path. Graph requests answer with an echo or an error. Ads load, play, reload, retry on failure
 * and join the content view. Each dialog call is followed by idleMain before its started activity
 * is looked for, and callbacks are read with received().
 */
package com.teltavel.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdView;
import com.teltavel.app.R;
import com.teltavel.engine.EngineTest;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class FacebookTest extends EngineTest
{
	/**
	 * The dialog's activity answers: its result comes back through ModActivity.onActivityResult.
	 */
	private Intent answer(String action, int resultCode, Intent data)
	{
		// This takes the next activity started for a result and checks that its action matches the
		// dialog expected.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		// receiveResult delivers the answer to the activity with the original request code, as a
		// real dialog would.
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		// The started intent is returned so the caller can check the extras the dialog was opened
		// with.
		return started.intent;
	}

	@Test
	public void appEventsStartWithTheApp()
	{
		// The running activity is torn down in lifecycle order and a fresh one is launched, so the
		// startup work runs again and its log can be checked.
		controller.pause().stop().destroy();
		controller = com.teltavel.engine.Launcher.start();
		assertTrue(logs("AppEventsLogger").contains("activateApp(com.teltavel.app)"));
	}

	@Test
	public void loginAnswersThroughTheActivityResult()
	{
		AccessToken.setCurrentAccessToken(null);
		// With no current token, both getters answer with an empty string.
		assertEquals("", call("'Facebook.getToken'") + call("'Facebook.getUserID'"));

		call("'Facebook.login', { 'public_profile', 'email' }");
		idleMain();
		Intent login = answer("com.facebook.LOGIN", Activity.RESULT_OK, new Intent().putExtra("access_token", "tok-1").putExtra("user_id", "42"));
		// The list argument reaches the login intent's "permissions" extra in its original order.
		assertEquals(Arrays.asList("public_profile", "email"), login.getStringArrayListExtra("permissions"));
		// RESULT_OK with token extras is a success, so onLogin reports true with the token.
		assertEquals(Arrays.asList("Facebook.onLogin, true, tok-1"), received());
		assertEquals("tok-1, 42", call("'Facebook.getToken'") + ", " + call("'Facebook.getUserID'"));

		call("'Facebook.login', { 'public_profile' }");
		idleMain();
		// Any result other than OK is a cancel, reported as false with "cancel".
		answer("com.facebook.LOGIN", Activity.RESULT_CANCELED, null);
		call("'Facebook.login', { 'public_profile' }");
		idleMain();
		// An OK result whose extras hold "error" goes to onError instead, and its message is
		// reported.
		answer("com.facebook.LOGIN", Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
		assertEquals(Arrays.asList("Facebook.onLogin, false, cancel", "Facebook.onLogin, false, denied"), received());
	}

	@Test
	public void shareAndInviteOpenTheirDialogsWithTheContent()
	{
		call("'Facebook.shareLink', 'https://example.org', 'Come play'");
		idleMain();
		Intent link = answer("com.facebook.SHARE", Activity.RESULT_OK, new Intent().putExtra("post_id", "post-7"));
		// The second argument becomes the quote extra; no hashtag was given, so that extra stays
		// absent.
		assertEquals("https://example.org", link.getStringExtra("link"));
		assertEquals("Come play", link.getStringExtra("quote"));
		assertFalse(link.hasExtra("hashtag"));

		call("'Facebook.shareImage', '/tmp/a.png', '/tmp/b.png'");
		idleMain();
		Intent photos = answer("com.facebook.SHARE", Activity.RESULT_CANCELED, null);
		// Each path counts as one photo, so two paths give a photos extra of 2.
		assertEquals(2, photos.getIntExtra("photos", 0));

		call("'Facebook.sendAppInvite', 'https://fb.me/app'");
		idleMain();
		Intent invite = answer("com.facebook.APP_INVITE", Activity.RESULT_OK, new Intent().putExtra("didComplete", true));
		assertEquals("https://fb.me/app", invite.getStringExtra("applink_url"));
		// No preview image was passed, so the invite intent carries only the app link.
		assertFalse(invite.hasExtra("preview_image_url"));

		assertEquals(Arrays.asList("Facebook.onShare, true, post-7", "Facebook.onShare, false, cancel",
				"Facebook.onAppInvite, true, {\"didComplete\":true}"), received());
	}

	@Test
	public void graphRequestsAnswerWithTheirJsonOrAnError()
	{
		AccessToken.setCurrentAccessToken(null);
		call("'Facebook.sendRequest', 'me', { fields = 'id' }, 'GET'");
		// With no token, the request fails with a FacebookException whose text reaches onRequest
		// with false.
		assertEquals(Arrays.asList("Facebook.onRequest, false, com.facebook.FacebookException: no access token"), received());

		// An expiry of Long.MAX_VALUE keeps the token from ever counting as expired.
		AccessToken.setCurrentAccessToken(new AccessToken("tok", "42", Long.MAX_VALUE));
		call("'Facebook.sendRequest', 'me/scores', { score = 10 }, 'POST'");
		assertEquals(Arrays.asList("Facebook.onRequest, true, {method=POST,params={score=10},path=me/scores}"), received());
		// A lower-case method is still taken as POST; a call with no method or parameters is
		// expected to become a GET with empty params.
		call("'Facebook.sendRequest', 'me/scores', { score = 11 }, 'post'");
		call("'Facebook.sendRequest', 'me'");
		assertEquals(Arrays.asList("Facebook.onRequest, true, {method=POST,params={score=11},path=me/scores}",
				"Facebook.onRequest, true, {method=GET,params={},path=me}"), received());
	}

	@Test
	public void rewardedAndInterstitialAdsLoadPlayAndReload()
	{
		call("'Facebook.loadAd', 'fb-r'");
		assertEquals(Arrays.asList("Facebook.onRewardedVideoAdLoaded, fb-r"), received());
		assertEquals("true", call("'Facebook.isAdPlayable', 'fb-r'"));
		// An unknown placement answers with an empty string, not "false".
		assertEquals("", call("'Facebook.isAdPlayable', 'fb-other'"));
		call("'Facebook.playAd', 'fb-r'");
		// After closing, the rewarded ad loads again, which is why a second
		// onRewardedVideoAdLoaded ends the list.
		assertEquals(Arrays.asList("Facebook.onRewardedVideoLoggingImpression, fb-r", "Facebook.onRewardedVideoCompleted, fb-r",
				"Facebook.onRewardedVideoClosed, fb-r", "Facebook.onRewardedVideoAdLoaded, fb-r"), received());

		call("'Facebook.loadInterstitialAd', 'fb-i'");
		// The load callback is taken off here and ignored, so the list checked below holds only
		// the play's events.
		received();
		assertEquals("true", call("'Facebook.isInterstitialAdPlayable', 'fb-i'"));
		call("'Facebook.playInterstitialAd', 'fb-i'");
		// Showing clears the loaded flag at once, so the ad stays unplayable until the reload that
		// follows the dismissal.
		assertEquals("false", call("'Facebook.isInterstitialAdPlayable', 'fb-i'"));
		assertEquals(Arrays.asList("Facebook.onInterstitialAdDisplayed, fb-i", "Facebook.onInterstitialAdLoggingImpression, fb-i",
				"Facebook.onInterstitialAdDismissed, fb-i", "Facebook.onInterstitialAdLoaded, fb-i"), received());
	}

	@Test
	public void failedLoadsAreRetriedAfterTheDelay()
	{
		call("'Facebook.setFailedRetryDelay', 5");
		// The empty placement id makes every load fail, and each failure schedules a retry after
		// the delay set above.
		call("'Facebook.loadAd', ''");
		idleMain();
		// The first idle runs the failed load; idling 5 more seconds lets the retry fall due and
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Three pieces after the split means the failure message was logged twice: the first load
		// and one retry.
		assertEquals(3, logs("ModLog").split("Facebook.onRewardedVideoAdFailedToLoad: no placement id").length);
		// A long delay is restored so that no further retry falls due soon after.
		call("'Facebook.setFailedRetryDelay', 3600");
	}

	@Test
	public void bannerAndNativeAdJoinTheContent()
	{
		// Showing is asked for before loading; the banner is expected to appear once it has
		// loaded.
		call("'Facebook.showBannerAd', true");
		call("'Facebook.loadBannerAd', 'fb-b'");
		received();
		// The banner is expected as the last child added to the content view.
		View banner = content().getChildAt(content().getChildCount() - 1);
		assertTrue(banner instanceof AdView);
		// The banner spans the content's full width and is 50 dp tall, converted by the activity's
		// density.
		assertEquals(content().getWidth() + "x" + Util.dp2px(activity, 50), banner.getWidth() + "x" + banner.getHeight());
		// Its bottom edge is expected to sit on the content's bottom.
		assertEquals(content().getHeight(), banner.getBottom());
		call("'Facebook.showBannerAd', false");
		received();
		assertEquals(-1, content().indexOfChild(banner));

		call("'Facebook.loadNativeAd', 'fb-n', 300, 250");
		assertEquals(Arrays.asList("Facebook.onNativeAdLoaded, fb-n"), received());
		assertEquals("true", call("'Facebook.isNativeAdPlayable'"));
		call("'Facebook.showNativeAd', true");
		received();
		call("'Facebook.showNativeAd', true");
		received();
		ViewGroup choices = content().findViewById(R.id.ad_choices_container);
		assertEquals(1, choices.getChildCount());
		assertTrue(choices.getChildAt(0) instanceof AdChoicesView);
		assertEquals("Stand-in advertiser", ((TextView)content().findViewById(R.id.native_ad_title)).getText().toString());
		assertEquals("Native ad of fb-n", ((TextView)content().findViewById(R.id.native_ad_body)).getText().toString());
		assertEquals("Stand-in social context", ((TextView)content().findViewById(R.id.native_ad_social_context)).getText().toString());
		assertEquals("Open", ((TextView)content().findViewById(R.id.native_ad_call_to_action)).getText().toString());
		assertEquals("Sponsored", ((TextView)content().findViewById(R.id.native_ad_sponsored_label)).getText().toString());
		// Non-zero widths show that the ad layout was measured and laid out, not just inflated.
		assertTrue(content().findViewById(R.id.native_ad_title).getWidth() > 0);
		assertTrue(content().findViewById(R.id.native_ad_call_to_action).getWidth() > 0);

		call("'Facebook.showNativeAd', false");
		// Hiding is expected to bring a fresh onNativeAdLoaded and to remove the ad layout from
		// the content.
		assertEquals(Arrays.asList("Facebook.onNativeAdLoaded, fb-n"), received());
		assertEquals(null, content().findViewById(R.id.ad_choices_container));
	}
}
