package com.teltavel.luajava;

/**
 * Stand-in for the luajava bridge: an error raised in Lua.
 */
public class LuaException extends Exception
{
	public LuaException(String message)
	{
		super(message);
	}
}
