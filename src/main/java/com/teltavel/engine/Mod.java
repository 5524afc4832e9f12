package com.teltavel.engine;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Entry points of the engine's C++ core (native) and the Java helpers the rest of the host shares:
 * class lookup and reflective calls for the extensions, and posting to the script and UI threads.
 */
public class Mod
{
	public enum InputDevice { INPUT_DEVICE }
	public enum InputSensor { SENSOR_TOUCH }

	/**
	 * Held while Lua runs, so calls from different threads do not enter it together.
	 */
	public static final Object scriptLock = new Object();

	/**
	 * Bound to the main looper, so posted tasks run on the UI thread whichever thread posts them.
	 */
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	// ENGINE CORE
	public static native void runScript(String fileName);
	public static native void update();
	public static native void render();
	public static native void setViewSize(int width, int height);
	public static native void detectGraphicsContext();
	public static native void enqueueTouchEvent(int device, int sensor, int id, boolean down, int x, int y, int tapCount);

	/**
	 * Null when no class has that name.
	 */
	public static Class findClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * Does nothing for a null class or a method the class lacks; the extensions are package-private,
	 * so the method is made accessible.
	 */
	public static void executeMethod(Class scriptClass, Object target, String methodName, Class<?>[] types, Object[] args)
	{
		if (scriptClass == null)
			return;

		Method method;
		try
		{
			// Finds only methods declared on this class itself, not inherited ones, and the
			// parameter types must match exactly.
			method = scriptClass.getDeclaredMethod(methodName, types);
		}
		catch (NoSuchMethodException e)
		{
			return;
		}

		try
		{
			method.setAccessible(true);
			method.invoke(target, args);
		}
		catch (InvocationTargetException e)
		{
			// Logs the hook's own exception rather than the wrapper that reflection adds around
			// it.
			ModLog.e("Mod.executeMethod " + scriptClass.getName() + "." + methodName, e.getCause());
		}
		catch (Exception e)
		{
			ModLog.e("Mod.executeMethod " + scriptClass.getName() + "." + methodName, e);
		}
	}

	public static void postToScriptThread(Runnable task)
	{
		// Lua runs on the GL thread, so script work goes through the view's queue.
		ModView.postToGLThread(task);
	}

	public static void postToUiThread(Runnable task)
	{
		uiHandler.post(task);
	}

	public static void postToUiThread(double delaySeconds, Runnable task)
	{
		// Seconds to milliseconds, truncated: 1.5 gives 1500 ms and 0.0009 gives 0.
		uiHandler.postDelayed(task, (long)(delaySeconds * 1000));
	}
}
