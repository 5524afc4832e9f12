/*
 * Bridges the Android activity and the Lua runtime. Lifecycle hooks are fanned out by reflection
 * to a fixed list of extension classes through Mod.findClass and Mod.executeMethod. Java-to-Lua
 * calls are built as Lua source that calls MEScript.onCallback and run by the native doString
 * under Mod.scriptLock: doCallback runs at once and returns the string result, while postCallback
 * queues the same text on the script thread and drops the result. initLuaScript sets the flag that
 * doScript checks.
 */
package com.teltavel.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.teltavel.extend.LuaArgs;
import com.teltavel.extend.LuaArray;
import com.teltavel.extend.LuaMap;
import com.teltavel.extend.ScriptEngine;

public class ModScript 
{
	/**
	 * Set by initLuaScript and never cleared here; until then doScript returns null without
	 * running anything.
	 */
	private static boolean initialized = false;
	private static Activity activity = null;
	private static Handler handler = null;

	// JNI LUA STATES
	public static native String doString(String script);
	public static native void pushNil(long luaState);
	public static native void pushBoolean(long luaState, boolean value);
	public static native void pushNumber(long luaState, double value);
	public static native void pushString(long luaState, String value);
	public static native void pushJson(long luaState, String json);

	/**
	 * Extension classes notified of each lifecycle event, in this order; onInit and onCreate skip
	 * a class when findClass returns null, while the other hooks pass the result straight to
	 * executeMethod.
	 */
	private static String []scriptClasses = 
	{
			"com.teltavel.extend.GoogleBilling",
			"com.teltavel.extend.SIMCard",
			"com.teltavel.extend.App",
			"com.teltavel.extend.Device",
			"com.teltavel.extend.Dialog",
			"com.teltavel.extend.DownloadDialog",
			"com.teltavel.extend.Facebook",
			"com.teltavel.extend.AdMob",
			"com.teltavel.extend.Vungle",
			"com.teltavel.extend.Unity",
			"com.teltavel.extend.AppLovin",
			"com.teltavel.extend.Flurry",
			"com.teltavel.extend.Firebase"
	};

	// BASIC GETTER SETTER
	public static boolean hasInitialized()
	{
		return initialized;
	}
	
	// STARTUP LUA
	public static void initLuaScript()
	{
		// The guard makes repeated calls, such as one on each GL surface creation, run run.lua
		// only once.
		if (initialized == false)
		{
			// The flag is set before the script starts, so doScript calls made while run.lua
			// executes are not rejected.
			initialized = true;
			// LAUNCH MAIN START LUA FILE
			Mod.runScript("run.lua");
		}
	}

	// APP LIFECYCLE
	public static void onNewIntent(Intent intent)
	{
		for (String className : scriptClasses)
		{
			Class scriptClass = Mod.findClass(className);
			Mod.executeMethod(scriptClass, null, "onNewIntent", new Class <?>[] { Intent.class }, new Object[] { intent });
		}
	}
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		for (String className : scriptClasses)
		{
			Class scriptClass = Mod.findClass(className);
			// The Class array names int and int[] so the primitive signature is matched, while the
			// boxed Integer values go in the Object array.
			Mod.executeMethod(scriptClass, null, "onRequestPermissionsResult", new Class <?>[] { int.class, String[].class, int[].class }, new Object[] { requestCode, permissions, grantResults });
		}
	}
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (String className : scriptClasses)
		{
			Class scriptClass = Mod.findClass(className);
			Mod.executeMethod(scriptClass, null, "onActivityResult", new Class <?>[] { int.class, int.class, Intent.class }, new Object[] { requestCode, resultCode, data });
		}
	}

	public static void onInit(Activity activity)
	{
		ModScript.activity = activity;
		ModScript.handler = new Handler(Looper.getMainLooper());

		for (String className : scriptClasses)
		{
			Class scriptClass = Mod.findClass(className);
			if (scriptClass != null)
			{
				// Both overloads of onRegisterScript are requested on each class: one taking the
				// activity and one taking no arguments.
				Mod.executeMethod(scriptClass, null, "onRegisterScript", new Class <?>[] { Activity.class }, new Object[]{ activity });
				Mod.executeMethod(scriptClass, null, "onRegisterScript", new Class <?>[] { }, new Object[]{ });
			}
		}
	}

	public static void onCreate(Activity activity)
	{
		for (String className : scriptClasses)
		{
			Class scriptClass = Mod.findClass(className);
			if (scriptClass != null)
				Mod.executeMethod(scriptClass, null, "onCreate", new Class <?>[] { Activity.class }, new Object[]{ activity });
		}
	}

	public static void onDestroy()
	{  
		for (String className : scriptClasses)
		{
			Class scriptClass = Mod.findClass(className);
			Mod.executeMethod(scriptClass, null, "onDestroy", new Class <?>[] { }, new Object[]{ });
		}
	}

	public static void onPause()
	{
		for (String className : scriptClasses)
		{
			Class scriptClass = Mod.findClass(className);
			Mod.executeMethod(scriptClass, null, "onPause", new Class <?>[] { }, new Object[]{ });
		}
	}
	public static void onResume()
	{
		for (String className : scriptClasses)
		{
			Class scriptClass = Mod.findClass(className);
			Mod.executeMethod(scriptClass, null, "onResume", new Class <?>[] { }, new Object[]{ });
		}
	}
	public static void onStart()
	{
		for (String className : scriptClasses)
		{
			Class scriptClass = Mod.findClass(className);
			Mod.executeMethod(scriptClass, null, "onStart", new Class <?>[] { }, new Object[]{ });
		}
	}
	public static void onStop()
	{  
		for (String className : scriptClasses)
		{
			Class scriptClass = Mod.findClass(className);
			Mod.executeMethod(scriptClass, null, "onStop", new Class <?>[] { }, new Object[]{ });
		}
	}
	
	public static int onCall(long luaState, String[] args)
	{
		ScriptEngine scriptEngine = new ScriptEngine(luaState, args);
		// The int from invoke is returned straight to the native caller.
		return scriptEngine.invoke("ModScript.onCall");
	}

	// LUA STRING LITERAL
	public static String luaString(String value)
	{
		// Builds a quoted Lua literal: null becomes nil, quotes and backslashes get a backslash,
		// and control characters use a decimal escape. For example, a, newline, b yields "a\010b".
		if (value == null) return "nil";
		StringBuilder sb = new StringBuilder(value.length() + 2);
		sb.append('"');
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 32 || c == 127)
				sb.append('\\').append((char)('0' + c / 100)).append((char)('0' + (c / 10) % 10)).append((char)('0' + c % 10));
			else
				sb.append(c);
		}
		sb.append('"');
		return sb.toString();
	}

	// LUA RUNNING SCRIPT
	public static String doCallback(String methodName)
	{
		// Each doCallback builds Lua text returning MEScript.onCallback(name, arg) and runs it at
		// once through doScript, so it returns null before initialization.
		return doScript("return MEScript.onCallback(" + luaString(methodName) + ")");
	}
	public static String doCallback(String methodName, boolean a)
	{
		// Booleans and floats use Java's string form, such as true or 0.5, which Lua reads as
		// literals.
		return doScript("return MEScript.onCallback(" + luaString(methodName) + ","+a+")");
	}
	public static String doCallback(String methodName, float a)
	{
		return doScript("return MEScript.onCallback(" + luaString(methodName) + ","+a+")");
	}
	public static String doCallback(String methodName, String a)
	{
		if (a == null) return doScript("return MEScript.onCallback(" + luaString(methodName) + ",nil)");
		return doScript("return MEScript.onCallback(" + luaString(methodName) + ","+luaString(a)+")");
	}
	public static String doCallback(String methodName, LuaArgs a)
	{
		// LuaArgs is spread with unpack, so its toString must yield a Lua table expression whose
		// elements become separate arguments; LuaArray and LuaMap are passed as one value each.
		return doScript("return MEScript.onCallback(" + luaString(methodName) + ", unpack(" + a.toString() + "))");
	}
	public static String doCallback(String methodName, LuaArray a)
	{
		return doScript("return MEScript.onCallback(" + luaString(methodName) + "," + a.toString() + ")");
	}
	public static String doCallback(String methodName, LuaMap a)
	{
		return doScript("return MEScript.onCallback(" + luaString(methodName) + "," + a.toString() + ")");
	}

	public static String doScript(final String script)
	{
		// Before initLuaScript, the script is dropped rather than run against an unstarted Lua
		// state.
		if (initialized == false)
			return null;

		// Holding Mod.scriptLock keeps this call from overlapping with postScript's queued runs,
		// which take the same lock.
		synchronized (Mod.scriptLock)
		{
			if (ScriptEngine.isDebugMode()) 
				ModLog.i("ModScript.doScript " + script);

			return doString(script);
		}
	}

	public static void postCallback(String methodName)
	{
		// Same Lua text as the matching doCallback, but queued, so the caller returns before
		// onCallback runs.
		postScript("return MEScript.onCallback(" + luaString(methodName) + ")");
	}
	public static void postCallback(String methodName, boolean a)
	{
		postScript("return MEScript.onCallback(" + luaString(methodName) + ","+a+")");
	}
	public static void postCallback(String methodName, float a)
	{
		postScript("return MEScript.onCallback(" + luaString(methodName) + ","+a+")");
	}
	public static void postCallback(String methodName, String a)
	{
		if (a == null) postScript("return MEScript.onCallback(" + luaString(methodName) + ",nil)");
		else postScript("return MEScript.onCallback(" + luaString(methodName) + ","+luaString(a)+")");
	}
	public static void postCallback(String methodName, LuaArgs a)
	{
		postScript("return MEScript.onCallback(" + luaString(methodName) + ", unpack(" + a.toString() + "))");
	}
	public static void postCallback(String methodName, LuaArray a)
	{
		postScript("return MEScript.onCallback(" + luaString(methodName) + "," + a.toString() + ")");
	}
	public static void postCallback(String methodName, LuaMap a)
	{
		postScript("return MEScript.onCallback(" + luaString(methodName) + "," + a.toString() + ")");
	}

	/**
	 * Unlike doScript, this does not check initialized, and the result is discarded; like doScript,
	 * it holds scriptLock while Lua runs.
	 */
	public static void postScript(final String script)
	{
		// Callers return at once; the script runs whenever the script thread reaches it, and any
		// result is lost.
		Mod.postToScriptThread(new Runnable() {
			@Override
			public void run() {
				synchronized (Mod.scriptLock)
				{
					if (ScriptEngine.isDebugMode()) 
						ModLog.i("ModScript.doScript " + script);

					doString(script);
				}
			}
		});
	}
}
