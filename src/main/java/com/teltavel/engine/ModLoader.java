/*
 * Splices a class loader into the app's loader chain so each class lookup first asks a Lua
 * function for a Class and otherwise falls back to ordinary delegation. attachToSystem builds the
 * single instance, which fetches the Lua function named javaLoader and rewrites the app loader's
 * private parent field to point at itself, so LuaRuntime.instance must be ready first.
 */
package com.teltavel.engine;

import com.teltavel.luajava.LuaCallback;
import com.teltavel.luajava.LuaException;
import com.teltavel.luajava.LuaRuntime;

import java.lang.reflect.Field;

public class ModLoader extends ClassLoader 
{
	private static LuaCallback luaCallback;
	private static ModLoader instance;

	public static void attachToSystem()
	{
		try 
		{
			instance = new ModLoader(ModLoader.class.getClassLoader());
		}
		catch (Exception e)
		{
			ModLog.e("ModLoader init failed", e);
		}
	}

	private ModLoader(ClassLoader loader) throws IllegalAccessException, NoSuchFieldException 
	{
		// The parent is read before the field is rewritten below, so fallback lookups go to the
		// app loader's original parent and do not loop back through this loader.
		super(ModLoader.class.getClassLoader().getParent());

		luaCallback = LuaRuntime.instance.getFunction("javaLoader");

		// Insert this loader as the parent of the given class loader
		Field parent = ClassLoader.class.getDeclaredField("parent");
		parent.setAccessible(true);
		parent.set(loader, this);
	}

	@Override
	public Class loadClass(String name, boolean resolveIt) throws ClassNotFoundException 
	{
		Class result = null;

		if (luaCallback.isCallable())
		{
			try 
			{
				// A null result or a LuaException falls through to the parent lookup; a returned
				// object that is not a Class throws ClassCastException.
				result = (Class)luaCallback.call(new Object[] { name });

				if (result != null)
				{
					return result;
				}
			}
			catch (LuaException e)
			{
				ModLog.e("ModLoader load from lua failed", e);
			}
		}

		result = super.loadClass(name, resolveIt);

		return result;
	}

}
