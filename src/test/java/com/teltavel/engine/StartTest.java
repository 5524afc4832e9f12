/*
 * Checks that after start-up Lua has defined MEScript.onCallback, and that a call from Lua to
 * App.getHostVersion returns and is logged.
 */
package com.teltavel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends EngineTest
{
	@Test
	public void startsRunLuaAndAnswersCallsFromLua()
	{
		assertEquals("function", lua("return type(MEScript.onCallback)"));
		assertEquals("1.5.0", call("'App.getHostVersion'"));
		assertTrue(logs("ModLog").contains("ModScript.onCall(App.getHostVersion) = 1.5.0"));
	}
}
