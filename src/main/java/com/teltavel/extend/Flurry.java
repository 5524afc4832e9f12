/*
 * Registers script commands that forward to the FlurryAgent analytics library: one builds the
 * agent from an app key, three log plain or timed events with an optional parameter map, and one
 * logs a payment. The activity kept by onRegisterScript is used later by the init handler, so
 * onRegisterScript must run before any script calls "Flurry.init". Each handler reads its
 * arguments from the engine's cursor in order, so the order of the next* calls is the order the
 * script passes them.
 */
package com.teltavel.extend;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

import java.util.Map;

class Flurry {
	private static Activity activity = null;

	public static void onRegisterScript(Activity activity) {
		Flurry.activity = activity;
		
		ScriptEngine.register("Flurry.init", new ScriptFunction() {
			@Override
			public void call(ScriptEngine engine) {
				String appKey = engine.nextString();
				new FlurryAgent.Builder()
					.withLogEnabled(true)
					.withCaptureUncaughtExceptions(true)
					.build(Flurry.activity, appKey);
			}
		});
		
		ScriptEngine.register("Flurry.onEvent", new ScriptFunction() {
			@Override
			public void call(ScriptEngine engine) {
				String eventName = engine.nextString();
				// nextStringMap(false) returns null both for a missing argument and for JSON that
				// fails to parse, without logging, so a malformed map quietly logs the event with
				// no parameters.
				Map<String, String> params = engine.nextStringMap(false);
				if (params == null) {
					FlurryAgent.logEvent(eventName);
				}
				else {
					FlurryAgent.logEvent(eventName, params);
				}
			}
		});

		ScriptEngine.register("Flurry.onTimerBegin", new ScriptFunction() {
			@Override
			public void call(ScriptEngine engine) {
				String eventName = engine.nextString();
				Map<String, String> params = engine.nextStringMap(false);
				if (params == null) {
					// The true flag starts a timed event, which "Flurry.onTimerEnd" closes when
					// called with the same event name.
					FlurryAgent.logEvent(eventName, true);
				}
				else {
					FlurryAgent.logEvent(eventName, params, true);
				}
			}
		});
		
		ScriptEngine.register("Flurry.onTimerEnd", new ScriptFunction() {
			@Override
			public void call(ScriptEngine engine) {
				String eventName = engine.nextString();
				Map<String, String> params = engine.nextStringMap(false);
				if (params == null) {
					FlurryAgent.endTimedEvent(eventName);
				}
				else {
					FlurryAgent.endTimedEvent(eventName, params);
				}
			}
		});
		
		ScriptEngine.register("Flurry.onPayment", new ScriptFunction() {
			@Override
			public void call(ScriptEngine engine) {
				String productName = engine.nextString();
				String productId = engine.nextString();
				String currency = engine.nextString();
				// Java evaluates arguments left to right, so script arguments four to seven are
				// read as an integer, a double, a string and a map, in that order; a missing
				// number reads as 0.
				FlurryAgent.logPayment(productName, productId,
					engine.nextInt(), engine.nextDouble(), currency, engine.nextString(),
					engine.nextStringMap(false));
			}
		});
	}
}
