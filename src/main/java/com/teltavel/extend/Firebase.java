/*
 * Exposes Firebase Analytics and Crashlytics to scripts through named functions registered on the
 * script engine. The analytics instance is created only by "Firebase.init", so setUserID,
 * setUserProperty, setCurrentScreen and logEvent need init to run first. setUserName and
 * setRuntimeStatus go only to Crashlytics.
 */
package com.teltavel.extend;

import android.app.Activity;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

class Firebase {
    /**
     * Stored at registration and used by init to create analytics and by setCurrentScreen.
     */
    static private Activity activity = null;
    /**
     * Null until "Firebase.init" runs.
     */
    static private FirebaseAnalytics analytics = null;

    public static void onRegisterScript(Activity activity) {
        Firebase.activity = activity;

        ScriptEngine.register("Firebase.init", new ScriptFunction() {
            public void call(ScriptEngine engine) {
                analytics = FirebaseAnalytics.getInstance(Firebase.activity);
            }
        });

        ScriptEngine.register("Firebase.setUserID", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                String userId = engine.nextString();
                // The same id goes to both Analytics and Crashlytics, so events and crash reports
                // name the same user.
                analytics.setUserId(userId);
                Crashlytics.setUserIdentifier(userId);
            }
        });

        ScriptEngine.register("Firebase.setUserName", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                String userName = engine.nextString();
                Crashlytics.setUserName(userName);
            }
        });

        ScriptEngine.register("Firebase.setUserProperty", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                String propertyName = engine.nextString();
                String propertyValue = engine.nextString();
                analytics.setUserProperty(propertyName, propertyValue);
            }
        });

        ScriptEngine.register("Firebase.setCurrentScreen", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                String screenName = engine.nextString();
                String screenClassOverride = engine.nextString();
                // Both screen name and class override are read as strings and passed as given,
                // together with the stored activity.
                analytics.setCurrentScreen(Firebase.activity, screenName, screenClassOverride);
            }
        });

        ScriptEngine.register("Firebase.setRuntimeStatus", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                String key = engine.nextString();
                String value = engine.nextString();
                // The pair becomes a custom key on later crash reports.
                Crashlytics.setString(key, value);
            }
        });

        ScriptEngine.register("Firebase.logEvent", new ScriptFunction() {
            public void call(final ScriptEngine engine) {
                String event = engine.nextString();
                // Event parameters arrive as a Bundle read from the next script argument.
                Bundle params = engine.nextBundleLogged();
                analytics.logEvent(event, params);
            }
        });
    }
}
