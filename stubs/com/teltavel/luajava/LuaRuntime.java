package com.teltavel.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * Stand-in for the luajava bridge (not in this project): one Lua state on LuaJ, which the engine
 * stand-in runs the game's scripts in as well.
 */
public class LuaRuntime
{
	public static final LuaRuntime instance = new LuaRuntime();

	public final Globals globals = JsePlatform.standardGlobals();

	/**
	 * The global's value now; a callback on nil is not callable.
	 */
	public LuaCallback getFunction(String name)
	{
		return new LuaCallback(globals.get(name));
	}
}
