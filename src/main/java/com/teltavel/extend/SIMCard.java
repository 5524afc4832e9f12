/*
 * Looks up the device's phone number and a carrier code through the TelephonyManager cached by
 * onCreate, and exposes both as script commands. onCreate must run before either getter or command
 * is used, since both read the cached field.
 */
package com.teltavel.extend;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCard {
	private static TelephonyManager telephonyManager;

	public static void onCreate(Activity activity) {
		telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public static String getNativePhoneNumber() {
		return telephonyManager.getLine1Number();
	}
	
	public static String getProvidersName() {
		// "CMCC" is also the result when the subscriber id is null or matches none of the listed
		// prefixes; for example, an id starting "46011" yields "CMCC".
		String providersName = "CMCC";
		String IMSI = telephonyManager.getSubscriberId();
		if (IMSI != null) {
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
				providersName = "CMCC";
			}
			else if (IMSI.startsWith("46001")) {
				providersName = "CUCC";
			}
			else if (IMSI.startsWith("46003")) {
				providersName = "CTCC";
			}
		}
		return providersName;
	}
	
	public static void onRegisterScript() {
		ScriptEngine.register("SIMCard.getNativePhoneNumber", new ScriptFunction() {
			@Override
			public void call(ScriptEngine engine) {
				// pushString turns a null phone number into a script nil.
				engine.pushString(SIMCard.getNativePhoneNumber());
			}
		});
		ScriptEngine.register("SIMCard.getProvidersName", new ScriptFunction() {
			@Override
			public void call(ScriptEngine engine) {
				engine.pushString(SIMCard.getProvidersName());
			}
		});
	}
}
