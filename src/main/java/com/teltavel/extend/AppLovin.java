/*
 * On script registration, its only step is passing the activity to n.b.
 */
package com.teltavel.extend;

import android.app.Activity;

import com.applovin.b.n;

class AppLovin {
	public static void onRegisterScript(Activity activity) {
		n.b(activity);
	}
}
