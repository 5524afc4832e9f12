/*
 * Exposes Google Mobile Ads rewarded video, interstitial, banner and native ads to scripts as
 * AdMob.* functions registered in onRegisterScript. Most functions read their arguments on the
 * calling script thread and post the SDK work to the UI thread through Mod.postToUiThread. SDK
 * listener events go back to scripts through ModScript.postCallback, and every failed load is
 * retried after failedRetryDelay. All state is static and shared: one rewarded ad, one banner, one
 * native view and ad, and interstitials keyed by ad unit id, all requested from one shared
 * AdRequest.Builder. onRegisterScript must run first, because loading and display use the activity
 * it stores.
 */
package com.teltavel.extend;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.teltavel.app.R;
import com.teltavel.engine.Mod;
import com.teltavel.engine.ModLayout;
import com.teltavel.engine.ModLog;
import com.teltavel.engine.ModScript;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so the registered functions and the SDK listeners share a single set of
 * ad objects.
 */
class AdMob {
    /**
     * Default ids used whenever a script passes no id to init or to the matching load, play or
     * query function.
     */
    static private String appId = "ca-app-pub-3940256099942544~3347511713";
    static private String rewardedAdUnitId = "ca-app-pub-3940256099942544/5224354917";
    static private String interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712";
    static private String bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111";
    static private String nativeAdUnitId = "ca-app-pub-3940256099942544/2247696110";

    /**
     * Set by onRegisterScript and used as the context for SDK initialization, ad objects, layout
     * inflation and dp conversions, so it must be set before any posted task runs.
     */
    static private Activity activity = null;

    /**
     * The inflated native layout, replaced by each loadNativeAd and attached or detached by
     * showNativeAd. It is null until the first loadNativeAd runs, and while it is null
     * showNativeAd does nothing on the UI side.
     */
    static private View nativeView = null;
    /**
     * Last native ad delivered by the loader. It is only ever replaced, never cleared, so after
     * the first successful load isNativeAdPlayable reports true even while a newer request is
     * pending.
     */
    static private UnifiedNativeAd nativeAd = null;
    /**
     * Id chosen by the last loadNativeAd; hiding the native view requests a fresh ad for this id.
     */
    static private String currentNativeAdUnitId = null;

    static private AdView bannerAd = null;
    /**
     * Desired banner visibility set by showBannerAd. It is kept even when no banner exists yet, so
     * a banner loaded later attaches itself in onAdLoaded if this is true.
     */
    static private Boolean bannerVisible = false;

    static private RewardedVideoAd rewardedVideoAd = null;
    static private String currentRewardedAdUnitId = null;
    /**
     * One builder shared by every request, since each load calls build() on it; test devices added
     * by setTestDevice therefore reach only requests built after that call.
     */
    static private AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
    /**
     * Mirror of the rewarded ad's loaded state for the script thread: set true by
     * onRewardedVideoAdLoaded and resampled from isLoaded after every rewarded loadAd call and
     * after playAd.
     */
    static private Boolean rewardedAdPlayable = false;

    /**
     * One InterstitialAd per ad unit id, used only inside UI-thread tasks; loading the same id
     * again replaces its entry.
     */
    static private HashMap<String, InterstitialAd> interstitialAds = new HashMap();
    // Written on the UI thread and read on the script thread.
    static private Map<String, Boolean> interstitialPlayableMap = Collections.synchronizedMap(new HashMap<String, Boolean>());

    /**
     * Delay handed to Mod.postToUiThread before retrying a failed load. It is read at each
     * failure, so a change applies only to failures after it.
     */
    static private double failedRetryDelay = 10.;

    /**
     * Native style values from the last showNativeAd style bundle. Color strings go to
     * Color.parseColor, which throws on text it cannot parse; null keeps the layout's own color.
     */
    static private String nativeBackgroundColor = null;

    static private String nativeFrameColor = null;
    /**
     * Frame corner, padding, stroke width, size and offsets are passed through Util.dp2px when
     * they are applied.
     */
    static private int nativeFrameCorner = 0;
    static private int nativeFramePadding = 0;
    static private int nativeFrameStrokeWidth = 0;
    static private int nativeWidth = 0;
    static private int nativeHeight = 0;
    static private int nativeX = 0;
    /**
     * Holds the script's y negated, so it enters the top margin with the opposite sign to the
     * value passed.
     */
    static private int nativeY = 0;

    static private String nativeTextColor = null;

    static private String nativeButtonColor = null;
    static private String nativeButtonTextColor = null;
    static private int nativeButtonCorner = 0;

    static private String nativeAdFlagColor = null;
    static private String nativeAdFlagTextColor = null;

    /**
     * Stores the rewarded unit id that every later rewarded load, reload and callback uses, and
     * returns the same id.
     */
    static String setCurrentRewardedAdUnitId(String adUnitId) {
        currentRewardedAdUnitId = adUnitId;
        return adUnitId;
    }

    /**
     * Starts a native ad request for the id; the result arrives later through the listeners set up
     * in loadUnifiedNativeAd.
     */
    static void requestNativeAd(String adUnitId) {
        loadUnifiedNativeAd(adUnitId);
    }

    /**
     * Registers the AdMob.* script functions and stores the activity that all later SDK work uses,
     * so scripts must not call these functions before it runs.
     */
    static public void onRegisterScript(Activity hostActivity) {
        AdMob.activity = hostActivity;

        // AdMob.init(idAppMobAdmob = null)
        ScriptEngine.register("AdMob.init", new ScriptFunction() {
            @Override
            public void call(ScriptEngine script) {
                // Read on the script thread and captured as final, so the posted task uses this
                // call's value.
                final String appIdValue = script.nextStringOrDefault(appId);

                Mod.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MobileAds.initialize(activity, appIdValue);
                    }
                });
            }
        });

        // AdMob.setTestDevice(deviceId)
        ScriptEngine.register("AdMob.setTestDevice", new ScriptFunction() {
            @Override
            public void call(ScriptEngine script) {
                // Added to the shared builder at once rather than posted, so it reaches every
                // request built after this call.
                adRequestBuilder.addTestDevice(script.nextString());
            }
        });


        // AdMob.setFailedRetryDelay(delay = 10.)
        ScriptEngine.register("AdMob.setFailedRetryDelay", new ScriptFunction() {
            @Override
            public void call(ScriptEngine script) {
                failedRetryDelay = script.nextDouble();
            }
        });

        // Rewarded Ad

        // AdMob.loadAd(idAdMobRewardVideo = null)
        ScriptEngine.register("AdMob.loadAd", new ScriptFunction() {
            @Override
            public void call(ScriptEngine script) {
                // Kept in a shared field rather than captured, so the listener's reloads and
                // callbacks use whatever id the latest loadAd set.
                setCurrentRewardedAdUnitId(script.nextStringOrDefault(rewardedAdUnitId));

                Mod.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each loadAd call fetches the instance again and installs a new listener
                        // on it.
                        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
                        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                            @Override
                            public void onRewardedVideoAdLoaded() {
                                ModLog.i("AdMob.onRewardedVideoAdLoaded");
                                // Only this callback turns the flag true; the isLoaded sample
                                // taken right after loadAd is read before loading finishes.
                                rewardedAdPlayable = true;
                                ModScript.postCallback("AdMob.onRewardedVideoAdLoaded", currentRewardedAdUnitId);
                            }

                            @Override
                            public void onRewardedVideoAdOpened() {
                                ModScript.postCallback("AdMob.onRewardedVideoAdOpened");
                            }

                            @Override
                            public void onRewardedVideoStarted() {
                                ModScript.postCallback("AdMob.onRewardedVideoStarted");
                            }

                            @Override
                            public void onRewardedVideoAdClosed() {
                                // Reloads the same unit as soon as the ad closes so the next
                                // playAd has content; the flag is resampled because the shown ad
                                // is spent.
                                rewardedVideoAd.loadAd(currentRewardedAdUnitId, adRequestBuilder.build());
                                rewardedAdPlayable = rewardedVideoAd.isLoaded();
                                ModScript.postCallback("AdMob.onRewardedVideoAdClosed", currentRewardedAdUnitId);
                            }

                            @Override
                            public void onRewarded(RewardItem rewardItem) {
                                ModScript.postCallback("AdMob.onRewarded");
                            }

                            @Override
                            public void onRewardedVideoAdLeftApplication() {
                                ModScript.postCallback("AdMob.onRewardedVideoAdLeftApplication");
                            }

                            @Override
                            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                                ModLog.i("AdMob.onRewardedVideoAdFailedToLoad:" + errorCode);
                                // Each failure schedules one more attempt after failedRetryDelay,
                                // so retries repeat until a load succeeds.
                                Mod.postToUiThread(failedRetryDelay, new Runnable() {
                                    @Override
                                    public void run() {
                                        rewardedVideoAd.loadAd(currentRewardedAdUnitId, adRequestBuilder.build());
                                        rewardedAdPlayable = rewardedVideoAd.isLoaded();
                                    }
                                });
                            }

                            @Override
                            public void onRewardedVideoCompleted() {
                                ModScript.postCallback("AdMob.onRewardedVideoCompleted", currentRewardedAdUnitId);
                            }
                        });

                        // First load for this call; the listener above handles completion, failure
                        // and the reload after closing.
                        rewardedVideoAd.loadAd(currentRewardedAdUnitId, adRequestBuilder.build());
                        rewardedAdPlayable = rewardedVideoAd.isLoaded();
                    }
                });
            }
        });

        // AdMob.isAdPlayable|Boolean
        ScriptEngine.register("AdMob.isAdPlayable", new ScriptFunction() {
            @Override
            public void call(ScriptEngine script) {
                // Pushes nothing until loadAd has created the instance, so scripts get no return
                // value before the first load.
                if (rewardedVideoAd != null) {
                    script.pushBoolean(rewardedAdPlayable);
                }
            }
        });

        // AdMob.playAd
        ScriptEngine.register("AdMob.playAd", new ScriptFunction() {
            @Override
            public void call(ScriptEngine script) {
                Mod.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows only a loaded ad; otherwise the call does nothing.
                        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                            rewardedVideoAd.show();
                        }
                        if (rewardedVideoAd != null) {
                            // Resampled after show so the script thread stops reporting a shown ad
                            // as ready.
                            rewardedAdPlayable = rewardedVideoAd.isLoaded();
                        }
                    }
                });
            }
        });

        // Interstitial Ad

        // AdMob.loadInterstitialAd(idAdMobInterstitial = null)
        ScriptEngine.register("AdMob.loadInterstitialAd", new ScriptFunction() {
            @Override
            public void call(ScriptEngine script) {
                // Captured per call, so each id gets its own InterstitialAd and listener.
                final String adUnitId = script.nextStringOrDefault(interstitialAdUnitId);

                Mod.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final InterstitialAd ad = new InterstitialAd(activity);
                        ad.setAdUnitId(adUnitId);
                        ad.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                ModLog.i("AdMob.onInterstitialAdLoaded");
                                interstitialPlayableMap.put(adUnitId, true);
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                ModLog.i("AdMob.onInterstitialAdFailedToLoad: " + errorCode);
                                // Retries on the same InterstitialAd object, and each failure
                                // schedules one more attempt.
                                Mod.postToUiThread(failedRetryDelay, new Runnable() {
                                    @Override
                                    public void run() {
                                        ad.loadAd(adRequestBuilder.build());
                                    }
                                });
                            }

                            @Override
                            public void onAdOpened() {
                                ModScript.postCallback("AdMob.onInterstitialAdOpened", ad.getAdUnitId());
                            }

                            @Override
                            public void onAdLeftApplication() {
                                ModScript.postCallback("AdMob.onInterstitialAdLeftApplication", ad.getAdUnitId());
                            }

                            @Override
                            public void onAdClosed() {
                                // Marked unplayable before reloading, so isInterstitialAdPlayable
                                // reports false until onAdLoaded fires again.
                                interstitialPlayableMap.put(adUnitId, false);
                                ad.loadAd(adRequestBuilder.build());
                                ModScript.postCallback("AdMob.onInterstitialAdClosed", ad.getAdUnitId());
                            }
                        });

                        ad.loadAd(adRequestBuilder.build());

                        interstitialAds.put(adUnitId, ad);
                        // Entered as false so isInterstitialAdPlayable pushes false instead of
                        // nothing while this load is pending.
                        interstitialPlayableMap.put(adUnitId, false);
                    }
                });
            }
        });

        // AdMob.isInterstitialAdPlayable(idAdMobInterstitial = null)|Boolean
        ScriptEngine.register("AdMob.isInterstitialAdPlayable", new ScriptFunction() {
            @Override
            public void call(ScriptEngine script) {
                String adUnitId = script.nextStringOrDefault(interstitialAdUnitId);
                // An id that was never loaded has no entry, and then nothing is pushed.
                Boolean playable = interstitialPlayableMap.get(adUnitId);
                if (playable != null) {
                    script.pushBoolean(playable);
                }
            }
        });

        // AdMob.playInterstitialAd(idAdMobInterstitial = null)
        ScriptEngine.register("AdMob.playInterstitialAd", new ScriptFunction() {
            @Override
            public void call(ScriptEngine script) {
                final String adUnitId = script.nextStringOrDefault(interstitialAdUnitId);

                Mod.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Looked up by id on the UI thread; an id that is unknown or not yet
                        // loaded is ignored.
                        InterstitialAd ad = interstitialAds.get(adUnitId);
                        if (ad != null && ad.isLoaded()) {
                            ad.show();
                        }
                    }
                });
            }
        });

        // Banner Ad

        // AdMob.loadBannerAd(idAdMobBanner = null)
        ScriptEngine.register("AdMob.loadBannerAd", new ScriptFunction() {
            @Override
            public void call(ScriptEngine script) {
                final String adUnitId = script.nextStringOrDefault(bannerAdUnitId);
                // Width and height are taken in the order given, in dp, with defaults of -1 (the
                // full width) and 50. AdSize takes them in dp as they are.
                final int width = script.nextIntOrDefault(-1);
                final int height = script.nextIntOrDefault(50);

                Mod.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only one banner exists at a time. A new load detaches and destroys the
                        // previous AdView before replacing it.
                        if (bannerAd != null) {
                            ModLayout.removeView(bannerAd);
                            bannerAd.destroy();
                        }

                        bannerAd = new AdView(activity);
                        bannerAd.setAdSize(new AdSize(width, height));
                        bannerAd.setAdUnitId(adUnitId);

                        // RelativeLayout parameters: the banner is centered horizontally and
                        // pinned to the bottom of its parent.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        bannerAd.setLayoutParams(params);

                        bannerAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                ModLog.i("AdMob.onBannerAdLoaded");
                                // Re-attaches only when scripts asked for the banner to be shown;
                                // removing it first keeps it from being added twice if it was
                                // already attached.
                                if (bannerVisible) {
                                    ModLayout.removeView(bannerAd);
                                    ModLayout.addView(bannerAd);
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                ModLog.i("AdMob.onBannerAdFailedToLoad: " + errorCode);
                                // The retry reloads whatever AdView bannerAd holds when it runs,
                                // and each failure schedules one more attempt.
                                Mod.postToUiThread(failedRetryDelay, new Runnable() {
                                    @Override
                                    public void run() {
                                        bannerAd.loadAd(adRequestBuilder.build());
                                    }
                                });
                            }

                            @Override
                            public void onAdOpened() {
                                ModScript.postCallback("AdMob.onBannerAdOpened", bannerAd.getAdUnitId());
                            }

                            @Override
                            public void onAdLeftApplication() {
                                ModScript.postCallback("AdMob.onBannerAdLeftApplication", bannerAd.getAdUnitId());
                            }

                            @Override
                            public void onAdClosed() {
                                // Reloads on close so the slot gets a fresh ad.
                                bannerAd.loadAd(adRequestBuilder.build());
                                ModScript.postCallback("AdMob.onBannerAdClosed", bannerAd.getAdUnitId());
                            }
                        });

                        // The banner is not attached here; once loaded it appears only if
                        // bannerVisible is set.
                        bannerAd.loadAd(adRequestBuilder.build());
                    }
                });
            }
        });

        // AdMob.showBannerAd(visible = false)
        ScriptEngine.register("AdMob.showBannerAd", new ScriptFunction() {
            @Override
            public void call(ScriptEngine script) {
                // Set on the script thread before posting, so the UI task and any later onAdLoaded
                // see the requested visibility.
                bannerVisible = script.nextBoolean();

                Mod.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerAd != null) {
                            // Always detached first, so repeated calls with true never attach it
                            // twice and false just hides it.
                            ModLayout.removeView(bannerAd);
                            if (bannerVisible) {
                                ModLayout.addView(bannerAd);
                            }
                        }
                    }
                });
            }
        });

        // Native Ad

        // AdMob.loadNativeAd(idAdMobNative = null)
        ScriptEngine.register("AdMob.loadNativeAd", new ScriptFunction() {
            @Override
            public void call(ScriptEngine script) {
                // Stored in the shared field that later hide requests reload from.
                currentNativeAdUnitId = script.nextStringOrDefault(nativeAdUnitId);

                Mod.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The old view is detached and not reused; a new one is inflated below, so
                        // showNativeAd must be called again to display anything.
                        if (nativeView != null) {
                            ModLayout.removeView(nativeView);
                        }

                        // The request starts before inflation, but its result is only stored in
                        // nativeAd and used by a later showNativeAd.
                        requestNativeAd(currentNativeAdUnitId);

                        // The layout must contain a UnifiedNativeAdView with id ad_native, which
                        // showNativeAd finds and fills.
                        nativeView = activity.getLayoutInflater().inflate(R.layout.admob_native, null);
                        // Starts out filling its parent; a showNativeAd with a style bundle
                        // overwrites width, height and margins.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        nativeView.setLayoutParams(params);
                    }
                });
            }
        });

        // AdMob.showNativeAd(visible = false, style: Bundle = null)
        ScriptEngine.register("AdMob.showNativeAd", new ScriptFunction() {
            @Override
            public void call(ScriptEngine script) {
                final Boolean visible = script.nextBoolean();

                // Style fields are read on the calling thread; the view is styled on the UI
                // thread. When visible is true and no style is passed, the earlier style values
                // and layout stay in effect.
                if (visible) {
                    // A style argument is read only when visible is true, so a hide call consumes
                    // none.
                    Bundle style = script.nextBundle(false);
                    if (style != null) {
                        nativeTextColor = style.getString("textColor", null);
                        nativeButtonTextColor = style.getString("buttonTextColor", null);
                        nativeButtonColor = style.getString("buttonColor", null);
                        nativeButtonCorner = style.getInt("buttonCorner", 0);
                        nativeAdFlagColor = style.getString("adFlagColor", null);
                        nativeAdFlagTextColor = style.getString("adFlagTextColor", null);

                        nativeWidth = style.getInt("width", 0);
                        nativeHeight = style.getInt("height", 0);
                        nativeX = style.getInt("x", 0);
                        nativeY = -style.getInt("y", 0);

                        nativeBackgroundColor = style.getString("backgroundColor", null);
                        nativeFrameColor = style.getString("frameColor", null);
                        nativeFrameCorner = style.getInt("frameCorner", 0);
                        nativeFramePadding = style.getInt("framePadding", 0);
                        nativeFrameStrokeWidth = style.getInt("frameStrokeWidth", 0);

                        // Posted after any earlier loadNativeAd, so the view it inflates is the
                        // one styled and then shown.
                        Mod.postToUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skipped until loadNativeAd has inflated a view.
                                if (nativeView == null) {
                                    return;
                                }
                                // One drawable carries background color, frame stroke and corner
                                // radius; without frameColor no stroke is drawn and
                                // frameStrokeWidth has no effect.
                                GradientDrawable backgroundShape = new GradientDrawable();
                                if (nativeBackgroundColor != null) {
                                    backgroundShape.setColor(Color.parseColor(nativeBackgroundColor));
                                }

                                if (nativeFrameColor != null) {
                                    backgroundShape.setStroke(Util.dp2px(activity, nativeFrameStrokeWidth), Color.parseColor(nativeFrameColor));
                                }
                                backgroundShape.setCornerRadius(Util.dp2px(activity, nativeFrameCorner));
                                nativeView.setBackground(backgroundShape);

                                // The same padding goes on all four sides, keeping the ad content
                                // inside the frame.
                                nativeView.setPadding(
                                        Util.dp2px(activity, nativeFramePadding),
                                        Util.dp2px(activity, nativeFramePadding),
                                        Util.dp2px(activity, nativeFramePadding),
                                        Util.dp2px(activity, nativeFramePadding)
                                );

                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nativeView.getLayoutParams();
                                params.width = Util.dp2px(activity, nativeWidth);
                                params.height = Util.dp2px(activity, nativeHeight);
                                // Centers the view on the display, then shifts it by x. Example:
                                // display width 1080, converted width 600 and converted x 0 give
                                // 1080/2 - 600/2 + 0 = 240.
                                params.leftMargin = Device.getDisplayWidth() / 2 - Util.dp2px(activity, nativeWidth) / 2 + Util.dp2px(activity, nativeX);
                                // Same centering vertically, shifted by the stored negated y.
                                params.topMargin = Device.getDisplayHeight() / 2 - Util.dp2px(activity, nativeHeight) / 2 + Util.dp2px(activity, nativeY);
                                nativeView.setLayoutParams(params);
                            }
                        });
                    }
                }

                // Posted after the styling task, so any new style is applied before the view is
                // attached.
                Mod.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (nativeView != null) {
                            ModLayout.removeView(nativeView);
                            if (visible) {
                                // With no ad delivered yet, the unfilled layout is still attached.
                                if (nativeAd != null) {
                                    populateNativeAdView(nativeAd, (UnifiedNativeAdView) nativeView.findViewById(R.id.ad_native));
                                }
                                ModLayout.addView(nativeView);
                            } else {
                                // Hiding requests a fresh ad for the next show; until it loads,
                                // nativeAd still holds the previous one.
                                requestNativeAd(currentNativeAdUnitId);
                            }
                        }
                    }
                });
            }
        });

        // AdMob.isNativeAdPlayable|Boolean
        ScriptEngine.register("AdMob.isNativeAdPlayable", new ScriptFunction() {
            @Override
            public void call(ScriptEngine script) {
                // True once any native ad has arrived, since nativeAd is never reset to null.
                script.pushBoolean(nativeAd != null);
            }
        });
    }

    // Native Ad

    static private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Fills the native layout from the ad: registers each asset view, sets text and images,
        // applies the stored style and binds the ad last with setNativeAd. The video callback lets
        // scripts react when a native video finishes.
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
                ModScript.postCallback("AdMob.onNativeVideoEnd");
            }
        });

        // Set the ad asset views.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        // Views are found by id in the inflated layout, and the casts below require each id to be
        // the matching widget type.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Style colors apply only when set; otherwise the layout's own colors remain.
        if (nativeTextColor != null) ((TextView) adView.getHeadlineView()).setTextColor(Color.parseColor(nativeTextColor));

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        if (nativeTextColor != null) ((TextView) adView.getBodyView()).setTextColor(Color.parseColor(nativeTextColor));

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        if (nativeButtonTextColor != null) ((Button) adView.getCallToActionView()).setTextColor(Color.parseColor(nativeButtonTextColor));

        // The button background is replaced as a whole, so buttonCorner takes effect only together
        // with buttonColor.
        if (nativeButtonColor != null) {
            GradientDrawable backgroundShape = new GradientDrawable();
            backgroundShape.setColor(Color.parseColor(nativeButtonColor));
            backgroundShape.setCornerRadius(Util.dp2px(activity, nativeButtonCorner));
            ((Button) adView.getCallToActionView()).setBackground(backgroundShape);
        }

        if (nativeAdFlagColor != null) ((TextView) adView.findViewById(R.id.ad_flag)).setBackgroundColor(Color.parseColor(nativeAdFlagColor));
        if (nativeAdFlagTextColor != null) ((TextView) adView.findViewById(R.id.ad_flag)).setTextColor(Color.parseColor(nativeAdFlagTextColor));

        // A missing icon, price or store collapses with GONE, while a missing rating or advertiser
        // uses INVISIBLE and keeps its space.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            if (nativeTextColor != null) ((TextView) adView.getPriceView()).setTextColor(Color.parseColor(nativeTextColor));
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            if (nativeTextColor != null) ((TextView) adView.getStoreView()).setTextColor(Color.parseColor(nativeTextColor));
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            if (nativeTextColor != null) ((TextView) adView.getAdvertiserView()).setTextColor(Color.parseColor(nativeTextColor));
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Bind the populated view to the native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds a one-shot AdLoader for the id. A loaded ad only replaces nativeAd; it is displayed
     * at the next showNativeAd with visible true.
     */
    static private void loadUnifiedNativeAd(final String adUnitId) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, adUnitId);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                ModLog.i("AdMob.onUnifiedNativeAdLoaded");
                nativeAd = ad;
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                ModLog.i("AdMob.onNativeAdFailedToLoad: " + errorCode);
                // Retries with the id captured for this request, not currentNativeAdUnitId, and
                // each failure schedules one more attempt.
                Mod.postToUiThread(failedRetryDelay, new Runnable() {
                    @Override
                    public void run() {
                        requestNativeAd(adUnitId);
                    }
                });
            }
        }).build().loadAd(adRequestBuilder.build());
    }
}
