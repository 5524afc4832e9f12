package com.teltavel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltavel.extend.LuaArgs;
import com.teltavel.extend.LuaArray;
import com.teltavel.extend.LuaMap;
import com.teltavel.extend.ScriptEngine;
import com.teltavel.extend.ScriptFunction;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Lua calling Java through ScriptEngine, Java calling Lua through ModScript, debug mode and the
 * crash reporter.
 */
public class ScriptBridgeTest extends EngineTest
{
	@Test
	public void luaCallsJavaAndGetsWhatWasPushed()
	{
		assertEquals("1.5.0", call("'App.getHostVersion'"));
		assertEquals("10", call("'Device.dp2px', 10"));
		assertEquals(4, call("'Device.getSafeAreaRect'").split(", ").length);

		assertEquals("", call("'No.such'"));
		assertTrue(logs("ModLog").contains("ModScript.onCall(No.such) warning: unregistered command"));
	}

	@Test
	public void aThrowingFunctionIsLoggedAndKeepsWhatItPushed()
	{
		ScriptEngine.register("Test.pushThenThrow", new ScriptFunction() {
			public void call(ScriptEngine engine) {
				engine.pushString("first");
				engine.nextInt();
			}
		});
		assertEquals("first", call("'Test.pushThenThrow', 'abc'"));
		assertTrue(logs("ModLog").contains("ModScript.onCall(Test.pushThenThrow) = first"));
		assertTrue(logs("Crashlytics").contains("NumberFormatException"));
	}

	@Test
	public void callbacksReachLuaWithTheirValues()
	{
		ModScript.postCallback("cb");
		ModScript.postCallback("cb", true);
		ModScript.postCallback("cb", 1.5f);
		ModScript.postCallback("cb", "q\"b\\s\u0001e");
		ModScript.postCallback("cb", (String)null);
		LuaArgs args = new LuaArgs();
		args.addString("x");
		args.addInteger(2);
		ModScript.postCallback("cb", args);
		LuaArray array = new LuaArray();
		array.addString("a]]b");
		array.addBoolean(false);
		ModScript.postCallback("cb", array);
		LuaMap map = new LuaMap();
		map.putInteger("n", 3);
		map.putString("k-1", "x]]y");
		ModScript.postCallback("cb", map);

		assertEquals(Arrays.asList("cb", "cb, true", "cb, 1.5", "cb, q\"b\\s\u0001e", "cb, nil", "cb, x, 2",
				"cb, {1=a]]b,2=false}", "cb, {k-1=x]]y,n=3}"), received());
	}

	@Test
	public void doCallbackReturnsTheCallbacksResult() throws Exception
	{
		lua("MEScript.saved = MEScript.onCallback\n"
			+ "function MEScript.onCallback(name, a) return name .. ':' .. tostring(a) end");
		try
		{
			assertEquals("cb:true", ModScript.doCallback("cb", true));
		}
		finally
		{
			lua("MEScript.onCallback = MEScript.saved");
		}

		Field initialized = ModScript.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(null, false);
		try
		{
			assertNull(ModScript.doScript("return 1"));
		}
		finally
		{
			initialized.set(null, true);
		}
	}

	@Test
	public void postScriptRunsOnTheScriptThread() throws Exception
	{
		ScriptEngine.register("Test.thread", new ScriptFunction() {
			public void call(ScriptEngine engine) {
				engine.pushString(Thread.currentThread().getName());
			}
		});
		ModScript.postScript("MEScript.thread = MEScript.call('Test.thread')");
		Launcher.settle();
		assertTrue(lua("return MEScript.thread").startsWith("GLThread"));

		// while another thread is in Lua, the posted script waits for it
		final CountDownLatch ran = new CountDownLatch(1);
		synchronized (Mod.scriptLock)
		{
			ModScript.postScript("MEScript.posted = true");
			Mod.postToScriptThread(new Runnable() {
				public void run() {
					ran.countDown();
				}
			});
			assertFalse(ran.await(300, TimeUnit.MILLISECONDS));
		}
		Launcher.settle();
		assertEquals("true", lua("return tostring(MEScript.posted)"));
	}

	@Test
	public void debugModeLogsEveryArgumentAndScript()
	{
		call("'Script.setDebugMode', true");
		call("'Device.dp2px', 12");
		assertTrue(logs("ModLog").contains("ModScript.onCall(Device.dp2px,12) = 12"));
		assertTrue(logs("ModLog").contains("ModScript.doScript local r = table.pack(MEScript.call('Device.dp2px', 12))"));

		call("'Script.setDebugMode', false");
		ShadowLog.clear();
		call("'Device.dp2px', 13");
		assertTrue(logs("ModLog").contains("ModScript.onCall(Device.dp2px) = 13"));
		assertFalse(logs("ModLog").contains("ModScript.doScript"));
	}

	@Test
	public void crashReporterPostsLoggedErrorsOnceSet()
	{
		call("'Device.dp2px', 'abc'");
		assertEquals(0, received().size());

		call("'App.setCrashReporter', 'onCrash'");
		try
		{
			ModLog.i("before the crash");
			call("'Device.dp2px', 'abc'");
			String report = received().get(0);
			assertTrue(report.startsWith("onCrash, java.lang.NumberFormatException"));
			assertTrue(logs("Crashlytics").contains("4/ModLog: before the crash"));
		}
		finally
		{
			call("'App.setCrashReporter'");
		}
	}
}
