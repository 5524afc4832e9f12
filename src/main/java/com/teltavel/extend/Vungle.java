/*
 * Exposes a Vungle ad SDK singleton to scripts by registering four functions with ScriptEngine
 * under Vungle.* names. onRegisterScript must run first, since it stores the activity that
 * Vungle.init later passes to the SDK. Arguments are taken from the engine in call order with
 * nextString and nextStringArrayLogged, and results go back through pushBoolean. SDK events reach
 * the script as callbacks only after Vungle.init has installed the listener.
 */
package com.teltavel.extend;

import android.app.Activity;

import com.teltavel.engine.ModScript;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VunglePub;

class Vungle {

    private static Activity activity = null;
    /**
     * Fetched once when the class loads and shared by every registered function.
     */
    private static VunglePub vunglePub = VunglePub.getInstance();

    public static void onRegisterScript(Activity activity) {
        Vungle.activity = activity;
        ScriptEngine.register("Vungle.init", new ScriptFunction() {
            @Override
            public void call(ScriptEngine engine) {
                String appId = engine.nextString();
                String[] placementIds = engine.nextStringArrayLogged();
                vunglePub.init(Vungle.activity, appId, placementIds, null);
                // Each event is forwarded as a Lua callback whose arguments keep the listener's
                // parameter order. For example, onAdEnd sends the placement id, then the viewed
                // flag, then the clicked flag.
                vunglePub.clearAndSetEventListeners(new VungleAdEventListener() {
                    @Override
                    public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                        LuaArgs args = new LuaArgs();
                        args.addString(placementReferenceId);
                        args.addBoolean(wasSuccessfulView);
                        args.addBoolean(wasCallToActionClicked);
                        ModScript.postCallback("Vungle.onAdEnd", args);
                    }

                    @Override
                    public void onAdStart(String placementReferenceId) {
                        // Here the single id is passed directly instead of being wrapped in
                        // LuaArgs.
                        ModScript.postCallback("Vungle.onAdStart", placementReferenceId);
                    }

                    @Override
                    public void onUnableToPlayAd(String placementReferenceId, String reason) {
                        LuaArgs args = new LuaArgs();
                        args.addString(placementReferenceId);
                        args.addString(reason);
                        ModScript.postCallback("Vungle.onUnableToPlayAd", args);
                    }

                    @Override
                    public void onAdAvailabilityUpdate(String placementReferenceId, boolean isAdAvailable) {
                        LuaArgs args = new LuaArgs();
                        args.addString(placementReferenceId);
                        args.addBoolean(isAdAvailable);
                        ModScript.postCallback("Vungle.onAdAvailabilityUpdate", args);
                    }
                });

            }
        });
        ScriptEngine.register("Vungle.loadAd", new ScriptFunction() {
            @Override
            public void call(ScriptEngine engine) {
                String placementId = engine.nextString();
                vunglePub.loadAd(placementId);
            }
        });
        ScriptEngine.register("Vungle.isAdPlayable", new ScriptFunction() {
            @Override
            public void call(ScriptEngine engine) {
                String placementId = engine.nextString();
                engine.pushBoolean(vunglePub.isAdPlayable(placementId));
            }
        });
        ScriptEngine.register("Vungle.playAd", new ScriptFunction() {
            @Override
            public void call(ScriptEngine engine) {
                String placementId = engine.nextString();
                // Playing is tried only when the SDK reports the placement ready. Otherwise the
                // call does nothing and the script gets no result.
                if (vunglePub.isAdPlayable(placementId)) {
                    vunglePub.playAd(placementId, vunglePub.getGlobalAdConfig());
                }
            }
        });
    }
}
