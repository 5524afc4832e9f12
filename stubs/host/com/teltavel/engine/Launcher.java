package com.teltavel.engine;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part (a device, not rebuilt): starts ModActivity under Robolectric, gives the GL view
 * its surface on the GL thread, draws frames with the main looper idled between, runs one line of
 * Lua (-Dlua=..., by default a rewarded ad load whose answer comes back as a callback), then
 * pauses, stops and destroys the activity. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	private static final String TAG = "Launcher";

	/**
	 * ModActivity created, started and resumed, its GL view given a surface of its own size.
	 */
	public static ActivityController<ModActivity> start()
	{
		ActivityController<ModActivity> controller = Robolectric.buildActivity(ModActivity.class).setup();
		final GLSurfaceView view = glView();
		final GLSurfaceView.Renderer renderer = renderer();
		onGLThread(new Runnable() {
			public void run() {
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
			}
		});
		return controller;
	}

	static GLSurfaceView glView()
	{
		return (GLSurfaceView)field(ModView.class, "glView", null);
	}

	static GLSurfaceView.Renderer renderer()
	{
		return (GLSurfaceView.Renderer)field(GLSurfaceView.class, "mRenderer", glView());
	}

	private static Object field(Class<?> owner, String name, Object target)
	{
		try
		{
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the task on the GL thread after what is queued there, and waits for it.
	 */
	public static void onGLThread(final Runnable task)
	{
		final CountDownLatch done = new CountDownLatch(1);
		glView().queueEvent(new Runnable() {
			public void run() {
				try {
					task.run();
				}
				finally {
					done.countDown();
				}
			}
		});
		try
		{
			if (!done.await(10, TimeUnit.SECONDS))
				throw new IllegalStateException("GL thread did not run the task");
		}
		catch (InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lets what the main looper and the GL thread hand each other run out.
	 */
	public static void settle()
	{
		for (int i = 0; i < 3; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			onGLThread(new Runnable() {
				public void run() {
				}
			});
		}
	}

	public static void drawFrame()
	{
		final GLSurfaceView.Renderer renderer = renderer();
		onGLThread(new Runnable() {
			public void run() {
				renderer.onDrawFrame(null);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run()
	{
		int frames = Integer.getInteger("frames", 3);
		String lua = System.getProperty("lua", "return MEScript.call(\"AdMob.loadAd\")");

		ActivityController<ModActivity> controller = start();
		for (int i = 0; i < frames; i++)
			drawFrame();

		Log.i(TAG, "lua: " + lua);
		Log.i(TAG, "lua returned " + ModScript.doScript(lua));
		settle();
		for (int i = 0; i < frames; i++)
			drawFrame();

		controller.pause().stop().destroy();
		Log.i(TAG, "activity ended");
	}
}
