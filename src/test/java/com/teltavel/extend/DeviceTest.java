/*
 * Drives the Device and SIMCard calls through the engine's call entry point and checks them
 * against values planted through Robolectric's shadows. It covers memory fields, identifiers, unit
 * conversion at a fixed density, gravity parsing, screen shape and safe area, orientation, and the
 * carrier name chosen from the subscriber id.
 */
package com.teltavel.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.teltavel.engine.EngineTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class DeviceTest extends EngineTest
{
	@Test
	public void memoryAndIdentifiers() throws Exception
	{
		// getMemory answers with a JSON object. Only the six keys are checked, because their
		// values depend on the runtime.
		JSONObject memory = new JSONObject(call("'Device.getMemory'"));
		for (String field : new String[] { "maxMemory", "totalMemory", "freeMemory", "memClass", "availMem", "threshold" })
			assertTrue(field, memory.has(field));

		// The Android ID is written into the activity's secure settings first, so the expected
		// answer can only come from reading Settings.Secure.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", call("'Device.getAndroidID'"));
		// The shadow TelephonyManager supplies the device id that getIMEI is expected to return.
		shadowOf((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", call("'Device.getIMEI'"));
		// The MAC call answers with a ", "-joined list, and exactly one entry is expected here.
		assertEquals(1, call("'Device.getMACAddress'").split(", ").length);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void unitsFollowTheDensityAndNegativeValuesPassThrough()
	{
		// The xhdpi qualifier gives a density of 2, so 10 dp and 10 sp become 20 px, and 30 px
		// becomes 15 dp.
		assertEquals("20", call("'Device.dp2px', 10"));
		assertEquals("20", call("'Device.sp2px', 10"));
		assertEquals("15", call("'Device.px2dp', 30"));
		// A scaled -1 dp would be -2, so the expected -1 shows that negative values come back
		// unconverted.
		assertEquals("-1", call("'Device.dp2px', -1"));
		assertEquals("-4", call("'Device.px2dp', -4"));
	}

	@Test
	public void gravityNamesOneAxisOrBoth()
	{
		// Names are split on "|" and each one's Gravity constant is OR-ed in, one name per axis.
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, Util.parseGravity("centerHorizontal|top"));
		assertEquals(Gravity.FILL_VERTICAL | Gravity.LEFT, Util.parseGravity("fillVertical|left"));
		// A single name may cover both axes.
		assertEquals(Gravity.CENTER, Util.parseGravity("center"));
	}

	@Test
	public void screenShapeAndSafeAreaCentredOnTheScreen()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		// The real metrics give the full display size, which is what getWidth and getHeight are
		// compared with.
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int w = metrics.widthPixels, h = metrics.heightPixels;

		assertEquals("true, false", call("'Device.isPortrait'") + ", " + call("'Device.isLandscape'"));
		// All three are expected to be false on the default screen, which also leaves every safe
		// inset at zero.
		assertEquals("false, false, false", call("'Device.isScreenRound'") + ", " + call("'Device.isCutoutEnabled'") + ", " + call("'Device.hasSoftKeys'"));
		assertEquals("0, 0, 0, 0", call("'Device.getSafeInsetRect'"));
		// The safe area has its origin at the screen centre, with y growing upward; a 320 by 470
		// screen would give -160, 235, 160, -235.
		assertEquals((-w / 2) + ", " + (h / 2) + ", " + (w / 2) + ", " + (-h / 2), call("'Device.getSafeAreaRect'"));
		assertEquals(w + ", " + h, call("'Device.getWidth'") + ", " + call("'Device.getHeight'"));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeIsSeen()
	{
		// The land qualifier alone flips both answers.
		assertEquals("false, true", call("'Device.isPortrait'") + ", " + call("'Device.isLandscape'"));
	}

	@Test
	public void simCardNumberAndProviders()
	{
		TelephonyManager telephony = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setLine1Number("+8613800138000");
		assertEquals("+8613800138000", call("'SIMCard.getNativePhoneNumber'"));

		// Each pair is a subscriber id and the name expected for it; the last id, outside the
		// other prefixes, also expects CMCC.
		String[][] cases = { { "460071234567890", "CMCC" }, { "460011234567890", "CUCC" }, { "460031234567890", "CTCC" }, { "310260000000000", "CMCC" } };
		for (String[] c : cases)
		{
			shadowOf(telephony).setSubscriberId(c[0]);
			// The subscriber id is the failure message, so a failing case names itself.
			assertEquals(c[0], c[1], call("'SIMCard.getProvidersName'"));
		}
	}
}
