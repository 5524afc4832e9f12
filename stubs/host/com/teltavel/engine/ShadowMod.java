package com.teltavel.engine;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.luaj.vm2.LuaError;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's C++ core (not in this project, not rebuilt): runs the app's scripts
 * from its assets in the Lua state of ShadowModScript. There is no renderer or input queue: each of
 * those calls logs what it got.
 */
@Implements(Mod.class)
public class ShadowMod
{
	private static final String TAG = ShadowModScript.TAG;

	@Implementation
	protected static void runScript(String fileName)
	{
		Log.i(TAG, "Mod.runScript(" + fileName + ")");
		synchronized (Mod.scriptLock)
		{
			try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(fileName))
			{
				ShadowModScript.lua().load(new InputStreamReader(in, StandardCharsets.UTF_8), fileName).call();
			}
			catch (IOException | LuaError e)
			{
				Log.e(TAG, "Mod.runScript(" + fileName + ") failed: " + e.getMessage());
			}
		}
	}

	@Implementation
	protected static void update()
	{
		Log.i(TAG, "Mod.update()");
	}

	@Implementation
	protected static void render()
	{
		Log.i(TAG, "Mod.render()");
	}

	@Implementation
	protected static void setViewSize(int width, int height)
	{
		Log.i(TAG, "Mod.setViewSize(" + width + ", " + height + ")");
	}

	@Implementation
	protected static void detectGraphicsContext()
	{
		Log.i(TAG, "Mod.detectGraphicsContext()");
	}

	@Implementation
	protected static void enqueueTouchEvent(int device, int sensor, int id, boolean down, int x, int y, int tapCount)
	{
		Log.i(TAG, "Mod.enqueueTouchEvent(" + device + ", " + sensor + ", " + id + ", " + down + ", " + x + ", " + y + ", " + tapCount + ")");
	}
}
