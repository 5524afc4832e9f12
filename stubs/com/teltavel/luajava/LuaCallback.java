package com.teltavel.luajava;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;

/**
 * Stand-in for the luajava bridge: a Lua function that Java calls with Java values.
 */
public class LuaCallback
{
	private final LuaValue function;

	LuaCallback(LuaValue function)
	{
		this.function = function;
	}

	public boolean isCallable()
	{
		return function.isfunction();
	}

	/**
	 * The first result as a Java object (null for nil); a Lua error becomes a LuaException.
	 */
	public Object call(Object[] args) throws LuaException
	{
		LuaValue[] values = new LuaValue[args.length];
		for (int i = 0; i < args.length; i++)
			values[i] = CoerceJavaToLua.coerce(args[i]);
		try
		{
			Varargs result = function.invoke(values);
			return result.arg1().isnil() ? null : CoerceLuaToJava.coerce(result.arg1(), Object.class);
		}
		catch (LuaError e)
		{
			throw new LuaException(e.getMessage());
		}
	}
}
