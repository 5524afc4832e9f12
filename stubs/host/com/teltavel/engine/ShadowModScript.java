package com.teltavel.engine;

import android.util.Log;

import com.teltavel.luajava.LuaRuntime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's C++ core (not in this project, not rebuilt): the Lua side of ModScript,
 * on LuaJ in luajava's one Lua state. Lua calls Java as MEScript.call(name, ...): the arguments
 * go to ModScript.onCall as text (numbers and booleans as Lua prints them, tables as JSON, nil as
 * null) with a handle of their own, and what the Java function pushes for that handle is what the
 * call returns.
 */
@Implements(ModScript.class)
public class ShadowModScript
{
	static final String TAG = "Engine";

	private static final AtomicLong nextState = new AtomicLong(1);
	private static final Map<Long, List<LuaValue>> pushed = new ConcurrentHashMap<Long, List<LuaValue>>();
	private static Globals globals = null;

	/**
	 * The Lua state, with the engine's MEScript.call and Lua 5.1's global unpack.
	 */
	static synchronized Globals lua()
	{
		if (globals == null)
		{
			Globals lua = LuaRuntime.instance.globals;
			LuaTable meScript = new LuaTable();
			meScript.set("call", new VarArgFunction() {
				@Override
				public Varargs invoke(Varargs args) {
					return callJava(args);
				}
			});
			lua.set("MEScript", meScript);
			lua.set("unpack", lua.get("table").get("unpack"));
			globals = lua;
		}
		return globals;
	}

	private static Varargs callJava(Varargs args)
	{
		String[] texts = new String[args.narg()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = text(args.arg(i + 1));

		long luaState = nextState.getAndIncrement();
		List<LuaValue> values = Collections.synchronizedList(new ArrayList<LuaValue>());
		pushed.put(luaState, values);
		try
		{
			ModScript.onCall(luaState, texts);
		}
		finally
		{
			pushed.remove(luaState);
		}
		return LuaValue.varargsOf(values.toArray(new LuaValue[0]));
	}

	private static String text(LuaValue value)
	{
		if (value.isnil())
			return null;
		if (!value.istable())
			return value.tojstring();
		try
		{
			return json(value).toString();
		}
		catch (JSONException e)
		{
			throw new LuaError(e.getMessage());
		}
	}

	/**
	 * A table whose keys are exactly 1..n (n > 0) is a JSON array; any other table is an object.
	 */
	private static Object json(LuaValue value) throws JSONException
	{
		if (value.isnil())
			return JSONObject.NULL;
		if (value.isboolean())
			return value.toboolean();
		if (value.type() == LuaValue.TNUMBER)
			return value.islong() ? (Object)value.tolong() : (Object)value.todouble();
		if (!value.istable())
			return value.tojstring();

		LuaTable table = value.checktable();
		int length = table.length();
		if (length > 0 && table.keyCount() == length)
		{
			JSONArray array = new JSONArray();
			for (int i = 1; i <= length; i++)
				array.put(json(table.get(i)));
			return array;
		}
		JSONObject object = new JSONObject();
		for (LuaValue key : table.keys())
			object.put(key.tojstring(), json(table.get(key)));
		return object;
	}

	private static void push(long luaState, LuaValue value)
	{
		List<LuaValue> values = pushed.get(luaState);
		if (values == null)
			throw new IllegalStateException("no Lua call with state " + luaState);
		values.add(value);
	}

	/**
	 * Runs a chunk and gives its first result as text: null for nil, or on a Lua error, which is
	 * logged. It takes no lock: its callers hold Mod.scriptLock.
	 */
	@Implementation
	protected static String doString(String script)
	{
		try
		{
			LuaValue result = lua().load(script, "doString").invoke().arg1();
			return result.isnil() ? null : result.tojstring();
		}
		catch (LuaError e)
		{
			Log.e(TAG, "Lua error: " + e.getMessage());
			return null;
		}
	}

	@Implementation
	protected static void pushNil(long luaState)
	{
		push(luaState, LuaValue.NIL);
	}

	@Implementation
	protected static void pushBoolean(long luaState, boolean value)
	{
		push(luaState, LuaValue.valueOf(value));
	}

	@Implementation
	protected static void pushNumber(long luaState, double value)
	{
		push(luaState, LuaValue.valueOf(value));
	}

	@Implementation
	protected static void pushString(long luaState, String value)
	{
		push(luaState, LuaValue.valueOf(value));
	}
}
