/*
 * Base for the engine tests. Before each test it launches ModActivity and installs a Lua recorder
 * around MEScript.onCallback. It then waits out the start-up, drops the callbacks received so far
 * and clears the logs. The helpers run Lua synchronously through ModScript.doScript, call
 * MEScript.call, collect the recorded callbacks and read the logs by tag.
 */
package com.teltavel.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as the launcher does, with Lua recording each MEScript.onCallback it receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTest
{
	/**
	 * The guard stops a second run from wrapping onCallback twice. show sorts table keys by their
	 * string form, so a map with n=3 and k-1='x]]y' always prints as {k-1=x]]y,n=3}. The wrapper
	 * records the callback's name and arguments, then returns what the original handler returns.
	 */
	private static final String RECORDER =
		"if not MEScript.received then\n"
		+ "  local function show(v)\n"
		+ "    if type(v) ~= 'table' then return tostring(v) end\n"
		+ "    local keys, parts = {}, {}\n"
		+ "    for k in pairs(v) do keys[#keys + 1] = k end\n"
		+ "    table.sort(keys, function(a, b) return tostring(a) < tostring(b) end)\n"
		+ "    for _, k in ipairs(keys) do parts[#parts + 1] = tostring(k) .. '=' .. show(v[k]) end\n"
		+ "    return '{' .. table.concat(parts, ',') .. '}'\n"
		+ "  end\n"
		+ "  MEScript.show = show\n"
		+ "  MEScript.received = {}\n"
		+ "  local onCallback = MEScript.onCallback\n"
		+ "  function MEScript.onCallback(name, ...)\n"
		+ "    local text = { name }\n"
		+ "    for i = 1, select('#', ...) do text[#text + 1] = show((select(i, ...))) end\n"
		+ "    table.insert(MEScript.received, table.concat(text, ', '))\n"
		+ "    return onCallback(name, ...)\n"
		+ "  end\n"
		+ "end";

	protected ActivityController<ModActivity> controller;
	protected ModActivity activity;

	@Before
	public void startApp()
	{
		controller = Launcher.start();
		activity = controller.get();
		lua(RECORDER);
		// Settling first lets start-up callbacks arrive, so received() can discard them; the log
		// clear then leaves each test only its own logs.
		Launcher.settle();
		received();
		ShadowLog.clear();
	}

	@After
	public void endApp()
	{
		controller.pause().stop().destroy();
	}

	protected static String lua(String chunk)
	{
		return ModScript.doScript(chunk);
	}

	/**
	 * MEScript.call(args) from Lua: the values it returns, shown and joined with ", ".
	 */
	protected static String call(String args)
	{
		// table.pack counts trailing nils in r.n. A call that returns nil shows "nil", while a
		// call that returns nothing shows an empty string.
		return lua("local r = table.pack(MEScript.call(" + args + "))\n"
			+ "local t = {}\n"
			+ "for i = 1, r.n do t[i] = MEScript.show(r[i]) end\n"
			+ "return table.concat(t, ', ')");
	}

	/**
	 * The callbacks Lua received since the last look, once the loopers have run out.
	 */
	protected static List<String> received()
	{
		Launcher.settle();
		// The escaped \n becomes a newline inside the Lua string. An empty result gives an empty
		// list, because splitting "" would yield one empty entry.
		String text = lua("local r = table.concat(MEScript.received, '\\n') MEScript.received = {} return r");
		return text.isEmpty() ? new ArrayList<String>() : Arrays.asList(text.split("\n"));
	}

	protected static String logs(String tag)
	{
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			text.append(item.msg).append('\n');
		return text.toString();
	}

	protected static ViewGroup content()
	{
		// The content is the GL view's parent, where banners and native ads are added.
		return (ViewGroup)Launcher.glView().getParent();
	}

	protected static void idleMain()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
