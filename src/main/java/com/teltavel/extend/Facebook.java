/*
 * Connects the Facebook SDK to a script engine. onRegisterScript stores the activity and attaches
 * the login manager and the share and invite dialogs to one CallbackManager. It then registers
 * named script functions for login, sharing, app invites, Graph API requests, and rewarded,
 * interstitial, banner and native ads. Query functions push their answer straight onto the engine,
 * while results that arrive later reach scripts through ModScript.postCallback under names such as
 * "Facebook.onLogin". Most functions post their work to the UI thread. Ad state lives in static
 * fields: per-placement maps for rewarded and interstitial ads, plus a single banner and a single
 * native ad with its view, and every failed ad load is retried after failedRetryDelay.
 */
package com.teltavel.extend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.teltavel.app.R;
import com.teltavel.engine.Mod;
import com.teltavel.engine.ModLayout;
import com.teltavel.engine.ModLog;
import com.teltavel.engine.ModScript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Everything here is static, so the registered functions share one set of ad, dialog and activity
 * state for the whole process.
 */
class Facebook {
    /**
     * Shared by the login manager and both dialogs; it delivers their results only when
     * onActivityResult forwards the activity result into it.
     */
    static private CallbackManager callbackManager = CallbackManager.Factory.create();
    static private LoginManager loginManager = LoginManager.getInstance();
    static private ShareDialog shareDialog = null;
    static private AppInviteDialog appInviteDialog = null;
    /**
     * Set by onRegisterScript and used as the context for the dialogs, ads, inflation and app
     * event activation; it stays null until then.
     */
    static private Activity activity = null;
    /**
     * Keyed by placement id, holding at most one rewarded ad per placement; a new
     * "Facebook.loadAd" for the same id destroys and replaces the entry.
     */
    static private HashMap<String, RewardedVideoAd> rewardedVideoAds = new HashMap<String, RewardedVideoAd>();
    /**
     * Keyed by placement id like the rewarded map; "Facebook.loadInterstitialAd" destroys and
     * replaces the entry for its id.
     */
    static private HashMap<String, InterstitialAd> interstitialAds = new HashMap<String, InterstitialAd>();
    /**
     * The single banner; loading any placement replaces the previous one.
     */
    static private AdView bannerAd = null;
    /**
     * The visibility the script asked for, kept apart from load state so that a banner requested
     * before it finishes loading is attached in onAdLoaded.
     */
    static private Boolean bannerVisible = false;
    /**
     * The most recently loaded native ad. It is assigned only when a load succeeds and is never
     * cleared, so it keeps the previous ad while a new request is pending.
     */
    static private NativeAd nativeAd = null;
    /**
     * Inflated fb_native layout that native ads are bound into; each "Facebook.loadNativeAd"
     * replaces it.
     */
    static private View nativeAdView = null;
    /**
     * Delay passed to Mod.postToUiThread before a failed ad load is retried. It is read when each
     * retry is scheduled, so a change affects only later failures.
     */
    static private double failedRetryDelay = 10;

    /**
     * Each call creates a new NativeAd request. It runs on first load, after the native view is
     * hidden, and after a failure, so a native retry is always a fresh request rather than a
     * reload of the failed object.
     */
    static void reloadNativeAd(String placementId) {
        fetchNativeAd(placementId);
    }

    /**
     * Must be called from the host activity's onActivityResult; without it the login, share and
     * invite callbacks below never fire.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the activity first, because the dialogs built here and every registered function read
     * Facebook.activity.
     */
    public static void onRegisterScript(Activity activity) {
        Facebook.activity = activity;

        // Scripts receive "Facebook.onLogin" with two values: true and the access token string, or
        // false with "cancel" or the SDK's localized error message.
        loginManager.registerCallback(callbackManager,
                new FacebookCallback() {
                    @Override
                    public void onSuccess(Object rawResult) {
                        handleLoginResult((LoginResult)rawResult);
                    }

                    public void handleLoginResult(LoginResult result) {
                        LuaArgs args = new LuaArgs();
                        args.addObject(true);
                        args.addObject(result.getAccessToken().getToken());
                        ModScript.postCallback("Facebook.onLogin", args);
                    }

                    @Override
                    public void onCancel() {
                        LuaArgs args = new LuaArgs();
                        args.addObject(false);
                        args.addObject("cancel");
                        ModScript.postCallback("Facebook.onLogin", args);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LuaArgs args = new LuaArgs();
                        args.addObject(false);
                        args.addObject(error.getLocalizedMessage());
                        ModScript.postCallback("Facebook.onLogin", args);
                    }
                }
        );

        // Share results use the same shape under "Facebook.onShare": true and the post id, or
        // false with "cancel" or the error text.
        shareDialog = new ShareDialog(Facebook.activity);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback() {
                    @Override
                    public void onSuccess(Object rawResult) {
                        handleShareResult((Sharer.Result) rawResult);
                    }

                    public void handleShareResult(Sharer.Result result) {
                        LuaArgs args = new LuaArgs();
                        args.addObject(true);
                        args.addObject(result.getPostId());
                        ModScript.postCallback("Facebook.onShare", args);
                    }

                    @Override
                    public void onCancel() {
                        LuaArgs args = new LuaArgs();
                        args.addObject(false);
                        args.addObject("cancel");
                        ModScript.postCallback("Facebook.onShare", args);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LuaArgs args = new LuaArgs();
                        args.addObject(false);
                        args.addObject(error.getLocalizedMessage());
                        ModScript.postCallback("Facebook.onShare", args);
                    }
                });

        // On success the invite result data is converted to a JSON string. If the conversion
        // throws, the error is logged and the callback carries only true.
        appInviteDialog = new AppInviteDialog(Facebook.activity);
        appInviteDialog.registerCallback(
                callbackManager,
                new FacebookCallback() {
                    @Override
                    public void onSuccess(Object rawResult) {
                        handleAppInviteResult((AppInviteDialog.Result) rawResult);
                    }

                    public void handleAppInviteResult(AppInviteDialog.Result result) {
                        LuaArgs args = new LuaArgs();
                        args.addObject(true);
                        try {
                            args.addObject(Util.toJSONObject(result.getData()).toString());
                        }
                        catch (JSONException e) {
                            ModLog.e("convert to json failed", e);
                        }
                        ModScript.postCallback("Facebook.onAppInvite", args);
                    }

                    @Override
                    public void onCancel() {
                        LuaArgs args = new LuaArgs();
                        args.addObject(false);
                        args.addObject("cancel");
                        ModScript.postCallback("Facebook.onAppInvite", args);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LuaArgs args = new LuaArgs();
                        args.addObject(false);
                        args.addObject(error.getLocalizedMessage());
                        ModScript.postCallback("Facebook.onAppInvite", args);
                    }
                });

        // Pushes nothing when there is no token or it has expired, so the script gets no return
        // value instead of a string.
        ScriptEngine.register("Facebook.getToken", new ScriptFunction() {
            public void call(ScriptEngine engine) {
                final AccessToken token = AccessToken.getCurrentAccessToken();
                if (token != null && !token.isExpired())
                    engine.pushString(token.getToken());
            }
        });

        // Like getToken, pushes the user id only for a current, unexpired token.
        ScriptEngine.register("Facebook.getUserID", new ScriptFunction() {
            public void call(ScriptEngine engine) {
                final AccessToken token = AccessToken.getCurrentAccessToken();
                if (token != null && !token.isExpired())
                    engine.pushString(token.getUserId());
            }
        });

        ScriptEngine.register("Facebook.login", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                Mod.postToUiThread(new Runnable() {
                    public void run() {
                        // Permissions arrive as a string array, for example {"public_profile",
                        // "email"}, and are requested as read permissions; the outcome comes back
                        // through the login callback registered above.
                        String[] rawPermissions = engine.nextStringArrayLogged();
                        loginManager.logInWithReadPermissions(Facebook.activity, Arrays.asList(rawPermissions));
                    }
                });
            }
        });

        ScriptEngine.register("Facebook.shareLink", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                Mod.postToUiThread(new Runnable() {
                    public void run() {
                        // Arguments are read in order: URL, quote, hashtag.
                        String contentUrl = engine.nextString();
                        String quote = engine.nextString();
                        String shareHashtag = engine.nextString();

                        ShareLinkContent.Builder builder =
                                new ShareLinkContent.Builder()
                                        .setContentUrl(Uri.parse(contentUrl));
                        // Quote and hashtag are optional. A missing argument comes back null and
                        // is left off the content.
                        if (quote != null)
                            builder.setQuote(quote);
                        if (shareHashtag != null)
                            builder.setShareHashtag(
                                    new ShareHashtag.Builder()
                                            .setHashtag(shareHashtag)
                                            .build());

                        shareDialog.show(builder.build());
                    }
                });
            }
        });

        ScriptEngine.register("Facebook.shareImage", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                Mod.postToUiThread(new Runnable() {
                    public void run() {
                        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();

                        // Each argument is taken as an image file path, and null entries add no
                        // photo.
                        for (int i=0; i<engine.argCount(); ++i) {
                            String path = engine.nextString();
                            if (path != null) {
                                // BitmapFactory decodes the whole file at full size and returns
                                // null for a file it cannot read or decode.
                                Bitmap image = BitmapFactory.decodeFile(path);
                                builder.addPhoto(new SharePhoto.Builder()
                                        .setBitmap(image)
                                        .setUserGenerated(true)
                                        .build());
                            }
                        }

                        shareDialog.show(builder.build());
                    }
                });
            }
        });

        ScriptEngine.register("Facebook.sendAppInvite", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                Mod.postToUiThread(new Runnable() {
                    public void run() {
                        String applinkUrl = engine.nextString();
                        String previewImageUrl = engine.nextString();

                        AppInviteContent.Builder builder = new AppInviteContent.Builder();
                        // The applink URL is always set, and the preview image only when given.
                        builder.setApplinkUrl(applinkUrl);
                        if (previewImageUrl != null)
                            builder.setPreviewImageUrl(previewImageUrl);
                        appInviteDialog.show(builder.build());
                    }
                });
            }
        });

        ScriptEngine.register("Facebook.sendRequest", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                Mod.postToUiThread(new Runnable() {
                    public void run() {
                        // Uses whatever token is current, which is null when nobody is logged in.
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();

                        String graphPath = engine.nextString();
                        // The method is GET, POST or DELETE in any case; without one the request
                        // is a GET.
                        Bundle parameters = engine.nextBundleLogged();
                        // The method is the third argument, after the path and the parameter
                        // bundle.
                        String httpMethod = engine.nextString();

                        // The name is uppercased with Locale.US, so "post" becomes POST on any
                        // device locale. A name outside the HttpMethod enum makes valueOf throw
                        // IllegalArgumentException, and a missing name passes null.
                        GraphRequest request = new GraphRequest(
                                accessToken,
                                graphPath,
                                parameters,
                                httpMethod == null ? null : HttpMethod.valueOf(httpMethod.toUpperCase(Locale.US)),
                                new GraphRequest.Callback() {
                                    public void onCompleted(GraphResponse response) {
                                        LuaArgs args = new LuaArgs();
                                        // Failure sends false and the error text. Success sends
                                        // true followed by whichever of the JSON array and object
                                        // the response holds, so the script receives one, two or
                                        // three values.
                                        if (response.getError() != null) {
                                            args.addObject(false);
                                            args.addObject(response.getError().toString());
                                        } else {
                                            args.addObject(true);
                                            if (response.getJSONArray() != null)
                                                args.addObject(response.getJSONArray());
                                            if (response.getJSONObject() != null)
                                                args.addObject(response.getJSONObject());
                                        }
                                        ModScript.postCallback("Facebook.onRequest", args);
                                    }
                                }
                        );

                        // Returns at once; onCompleted posts the result later.
                        request.executeAsync();
                    }
                });
            }
        });

        ScriptEngine.register("Facebook.setFailedRetryDelay", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                // Runs on the calling thread and applies only to retries scheduled after this
                // call.
                failedRetryDelay = engine.nextDouble();
            }
        });

        ScriptEngine.register("Facebook.loadAd", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                Mod.postToUiThread(new Runnable() {
                    public void run() {
                        // Each call makes a new ad and replaces any earlier one stored for the
                        // same placement, which is destroyed.
                        final String placementId = engine.nextString();
                        if (rewardedVideoAds.containsKey(placementId))
                            rewardedVideoAds.get(placementId).destroy();
                        // Instantiate an RewardedVideoAd object.
                        final RewardedVideoAd rewardedAd = new RewardedVideoAd(Facebook.activity, placementId);

                        // Each rewarded ad keeps itself loaded. On error it reloads the same
                        // object after failedRetryDelay, and when the video is closed it starts
                        // loading the next one. Every callback passes the placement id.
                        RewardedVideoAdListener listener = new RewardedVideoAdListener() {
                            @Override
                            public void onError(final Ad failedAd, AdError error) {
                                ModLog.i("Facebook.onRewardedVideoAdFailedToLoad: " + error.getErrorMessage());
                                // Schedules a reload of the same ad object that failed, so it
                                // retries until a load succeeds.
                                Mod.postToUiThread(failedRetryDelay, new Runnable() {
                                    public void run() {
                                        failedAd.loadAd();
                                    }
                                });
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                ModLog.i("Facebook.onRewardedVideoAdLoaded");
                                ModScript.postCallback("Facebook.onRewardedVideoAdLoaded", ad.getPlacementId());
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                ModScript.postCallback("Facebook.onRewardedVideoAdClicked", ad.getPlacementId());
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                ModScript.postCallback("Facebook.onRewardedVideoLoggingImpression", ad.getPlacementId());
                            }

                            @Override
                            public void onRewardedVideoCompleted() {
                                ModScript.postCallback("Facebook.onRewardedVideoCompleted", rewardedAd.getPlacementId());
                            }

                            @Override
                            public void onRewardedVideoClosed() {
                                // Starts loading the next video before the script is told the
                                // current one closed, so the placement is being refilled without
                                // any script action.
                                rewardedAd.loadAd();
                                ModScript.postCallback("Facebook.onRewardedVideoClosed", rewardedAd.getPlacementId());
                            }
                        };

                        // Set the ad listener.
                        rewardedAd.setAdListener(listener);

                        // Load a new rewarded video.
                        rewardedAd.loadAd();

                        // Stored so that isAdPlayable and playAd can find it by placement id.
                        // Those two run on the calling thread, not inside a posted runnable.
                        rewardedVideoAds.put(placementId, rewardedAd);
                    }
                });
            }
        });

        // Pushes nothing when no ad is stored for the placement; otherwise it pushes whether that
        // ad has finished loading.
        ScriptEngine.register("Facebook.isAdPlayable", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                String placementId = engine.nextString();
                RewardedVideoAd ad = rewardedVideoAds.get(placementId);
                if (ad != null) {
                    engine.pushBoolean(ad.isAdLoaded());
                }
            }
        });

        // Does nothing unless the placement's ad is stored and loaded. show is called directly on
        // the calling thread.
        ScriptEngine.register("Facebook.playAd", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                String placementId = engine.nextString();
                RewardedVideoAd ad = rewardedVideoAds.get(placementId);
                if (ad != null && ad.isAdLoaded()) {
                    ad.show();
                }
            }
        });

        ScriptEngine.register("Facebook.loadInterstitialAd", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                Mod.postToUiThread(new Runnable() {
                    public void run() {
                        final String placementId = engine.nextString();
                        // Same lifecycle as rewarded ads: one interstitial per placement,
                        // destroyed and replaced on each load.
                        if (interstitialAds.containsKey(placementId))
                            interstitialAds.get(placementId).destroy();
                        final InterstitialAd ad = new InterstitialAd(Facebook.activity, placementId);

                        InterstitialAdListener listener = new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                ModScript.postCallback("Facebook.onInterstitialAdDisplayed", ad.getPlacementId());
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Reloads the dismissed ad in place so the placement is ready for
                                // the next show.
                                ad.loadAd();
                                ModScript.postCallback("Facebook.onInterstitialAdDismissed", ad.getPlacementId());
                            }

                            @Override
                            public void onError(final Ad ad, AdError error) {
                                ModLog.i("Facebook.onInterstitialAdFailedToLoad: " + error.getErrorMessage());
                                // Retries the same interstitial after failedRetryDelay.
                                Mod.postToUiThread(failedRetryDelay, new Runnable() {
                                    public void run() {
                                        ad.loadAd();
                                    }
                                });
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                ModLog.i("Facebook.onInterstitialAdLoaded");
                                ModScript.postCallback("Facebook.onInterstitialAdLoaded", ad.getPlacementId());
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                ModScript.postCallback("Facebook.onInterstitialAdClicked", ad.getPlacementId());
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                ModScript.postCallback("Facebook.onInterstitialAdLoggingImpression", ad.getPlacementId());
                            }
                        };

                        ad.setAdListener(listener);
                        ad.loadAd();

                        // Placed in the map so that the isInterstitialAdPlayable and
                        // playInterstitialAd lookups find it.
                        interstitialAds.put(placementId, ad);
                    }
                });
            }
        });

        // Pushes nothing for an unknown placement, otherwise the loaded flag.
        ScriptEngine.register("Facebook.isInterstitialAdPlayable", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                String placementId = engine.nextString();
                InterstitialAd ad = interstitialAds.get(placementId);
                if (ad != null) {
                    engine.pushBoolean(ad.isAdLoaded());
                }
            }
        });

        // Shows only a loaded ad for the placement and otherwise does nothing.
        ScriptEngine.register("Facebook.playInterstitialAd", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                String placementId = engine.nextString();
                InterstitialAd ad = interstitialAds.get(placementId);
                if (ad != null && ad.isAdLoaded()) {
                    ad.show();
                }
            }
        });

        ScriptEngine.register("Facebook.loadBannerAd", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                final String placementId = engine.nextString();
                // When omitted, width defaults to -1 and height to 50. All arguments are read
                // before the work is posted to the UI thread.
                final int width = engine.nextIntOrDefault(-1);
                final int height = engine.nextIntOrDefault(50);
                Mod.postToUiThread(new Runnable() {
                    public void run() {
                        // Only one banner exists. Loading a new placement removes, destroys and
                        // replaces the previous view.
                        if (bannerAd != null) {
                            ModLayout.removeView(bannerAd);
                            bannerAd.destroy();
                        }
                        // The banner is sized from the script's width and height through AdSize.
                        bannerAd = new AdView(Facebook.activity, placementId, new AdSize(width, height));
                        // Anchored bottom-centre. The view is not attached here; that happens only
                        // through showBannerAd, or in onAdLoaded when bannerVisible is true.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        bannerAd.setLayoutParams(layoutParams);
                        bannerAd.setAdListener(new AdListener() {
                            @Override
                            public void onError(final Ad ad, AdError error) {
                                ModLog.i("Facebook.onBannerAdFailedToLoad: " + error.getErrorMessage());
                                Mod.postToUiThread(failedRetryDelay, new Runnable() {
                                    public void run() {
                                        // Retries the banner that failed, not a newer one.
                                        ad.loadAd();
                                    }
                                });
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                ModLog.i("Facebook.onBannerAdLoaded");
                                // Removing before adding attaches the view exactly once, whether
                                // or not showBannerAd already added it.
                                if (bannerVisible) {
                                    ModLayout.removeView(bannerAd);
                                    ModLayout.addView(bannerAd);
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Reports the placement of whichever banner bannerAd currently
                                // holds.
                                ModScript.postCallback("Facebook.onBannerAdClicked", bannerAd.getPlacementId());
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                ModScript.postCallback("Facebook.onBannerAdLoggingImpression", bannerAd.getPlacementId());
                            }
                        });
                        bannerAd.loadAd();
                    }
                });
            }
        });

        ScriptEngine.register("Facebook.showBannerAd", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                // Set right away on the calling thread, so a banner that is still loading picks up
                // the flag in onAdLoaded.
                bannerVisible = engine.nextBoolean();
                Mod.postToUiThread(new Runnable() {
                    public void run() {
                        if (bannerAd != null) {
                            // Removing first keeps the view from being added twice; passing false
                            // simply leaves it removed.
                            ModLayout.removeView(bannerAd);
                            if (bannerVisible)
                                ModLayout.addView(bannerAd);
                        }
                    }
                });
            }
        });

        ScriptEngine.register("Facebook.loadNativeAd", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                final String placementId = engine.nextString();
                // Width and height default to WRAP_CONTENT and go through Util.dp2px before they
                // become layout sizes.
                final int width = engine.nextIntOrDefault(ViewGroup.LayoutParams.WRAP_CONTENT);
                final int height = engine.nextIntOrDefault(ViewGroup.LayoutParams.WRAP_CONTENT);
                Mod.postToUiThread(new Runnable() {
                    public void run() {
                        // The old view is only detached, and nativeAdView is then replaced.
                        if (nativeAdView != null)
                            ModLayout.removeView(nativeAdView);
                        // Starts the fetch before inflating. nativeAd still holds the previously
                        // loaded ad until this request succeeds.
                        reloadNativeAd(placementId);
                        // Inflated without a parent; only showNativeAd attaches it to the layout.
                        nativeAdView = Facebook.activity.getLayoutInflater().inflate(R.layout.fb_native, null);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Util.dp2px(Facebook.activity, width), Util.dp2px(Facebook.activity, height));
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        nativeAdView.setLayoutParams(layoutParams);
                    }
                });
            }
        });

        ScriptEngine.register("Facebook.showNativeAd", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                final Boolean visible = engine.nextBoolean();
                Mod.postToUiThread(new Runnable() {
                    public void run() {
                        if (nativeAdView != null) {
                            ModLayout.removeView(nativeAdView);
                            // Showing binds the latest loaded ad, if any, into the view before
                            // attaching it. Hiding fetches a new ad for the same placement, so the
                            // next show displays a different one.
                            if (visible) {
                                if (nativeAd != null) {
                                    bindNativeAdView(nativeAd, nativeAdView);
                                }
                                ModLayout.addView(nativeAdView);
                            }
                            else {
                                if (nativeAd != null) {
                                    // Uses the placement of the ad that was on display, so hiding
                                    // refreshes that placement.
                                    reloadNativeAd(nativeAd.getPlacementId());
                                }
                            }
                        }
                    }
                });
            }
        });

        // True once any native ad has loaded. nativeAd is never reset, so it stays true from then
        // on, even while a new request is pending.
        ScriptEngine.register("Facebook.isNativeAdPlayable", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                engine.pushBoolean(nativeAd != null);
            }
        });
    }

    /**
     * Reads the activity stored by onRegisterScript, so that call must come first; it turns on app
     * event logging for the application.
     */
    static public void onCreate(Activity activity) {
        AppEventsLogger.activateApp(Facebook.activity.getApplication());
    }

    /**
     * Unregisters first so the ad can be bound again to a reused view. Each bind replaces the
     * AdChoices icon in its container.
     */
    private static void bindNativeAdView(NativeAd ad, View adView) {
        // Add the AdChoices icon
        ad.unregisterView();
        // The cast requires ad_choices_container in fb_native to be a LinearLayout.
        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(activity, ad, true);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
        // Each cast assumes fb_native declares these ids with these view types. A missing id
        // yields null, and the setText calls below then throw.
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
        // between ads with and without a call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button are registered as clickable views; media
        // and icon are passed to registerViewForInteraction separately.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        ad.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * Creates a new NativeAd on every call. The listener publishes it into nativeAd only when it
     * loads, so a failed request never replaces an ad that loaded earlier.
     */
    private static void fetchNativeAd(final String placementId) {
        NativeAd ad = new NativeAd(Facebook.activity, placementId);
        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                ModScript.postCallback("Facebook.onNativeAdMediaDownloaded", ad.getPlacementId());
            }

            @Override
            public void onError(Ad failedAd, AdError error) {
                ModLog.i("Facebook.onNativeAdFailedToLoad: " + error.getErrorMessage());
                // Unlike the other ad types, the retry issues a new request for the same placement
                // id instead of calling loadAd on failedAd.
                Mod.postToUiThread(failedRetryDelay, new Runnable() {
                    public void run() {
                        reloadNativeAd(placementId);
                    }
                });
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Publishing here lets showNativeAd bind whatever ad is latest at the moment it is
                // shown.
                nativeAd = (NativeAd) ad;
                ModLog.i("Facebook.onNativeAdLoaded");
                ModScript.postCallback("Facebook.onNativeAdLoaded", ad.getPlacementId());
            }

            @Override
            public void onAdClicked(Ad ad) {
                ModScript.postCallback("Facebook.onNativeAdClicked", ad.getPlacementId());
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Impression callbacks carry the placement id, like the other native ad events.
                ModScript.postCallback("Facebook.onNativeLoggingImpression", ad.getPlacementId());
            }
        };
        ad.setAdListener(listener);

        // Initiate a request to load an ad.
        ad.loadAd();
    }
}
