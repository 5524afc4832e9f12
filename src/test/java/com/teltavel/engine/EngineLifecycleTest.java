/*
 * Drives the running app through Robolectric and checks what reaches the native engine and the
 * extensions. The engine's native calls appear as lines under the "Engine" log tag, so each test
 * compares that log against the exact calls it expects. Covers four things: pause and resume
 * switching the GL render mode, executeMethod skipping absent targets and logging failing ones,
 * each touch pointer becoming one enqueueTouchEvent, and frames, surface changes and layout
 * reaching the engine.
 */
package com.teltavel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The lifecycle reaching ModView and the extensions, touches, frames and the surface.
 */
public class EngineLifecycleTest extends EngineTest
{
	/**
	 * Its onPause throws, which gives executeMethod a real invocation failure to log. It declares
	 * no onResume, which exercises the missing-method path.
	 */
	public static class Hooks
	{
		static void onPause()
		{
			throw new IllegalStateException("hook failed");
		}
	}

	@Test
	public void pauseAndResumeSwitchTheRenderModeAndHooksAreSkippedWhenAbsent()
	{
		GLSurfaceView view = Launcher.glView();
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
		controller.pause();
		// Pausing stops continuous rendering; resuming restores it.
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
		controller.stop().restart().start().resume();
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
		controller.newIntent(new Intent(Intent.ACTION_VIEW));
		activity.onRequestPermissionsResult(1, new String[] { "p" }, new int[] { 0 });
		// None of these lifecycle calls may log an executeMethod failure.
		assertFalse(logs("ModLog").contains("Mod.executeMethod"));
	}

	@Test
	public void executeMethodSkipsWhatIsAbsentAndLogsWhatFails()
	{
		Mod.executeMethod(null, null, "onPause", new Class<?>[] {}, new Object[] {});
		Mod.executeMethod(Hooks.class, null, "onResume", new Class<?>[] {}, new Object[] {});
		// A null class and a method the class lacks both return before anything is logged.
		assertEquals("", logs("ModLog"));

		Mod.executeMethod(Hooks.class, null, "onPause", new Class<?>[] {}, new Object[] {});
		assertTrue(logs("ModLog").contains("Mod.executeMethod " + Hooks.class.getName() + ".onPause"));
		// executeMethod logs the invocation's cause, so the hook's own message is expected under
		// the Crashlytics tag.
		assertTrue(logs("Crashlytics").contains("hook failed"));
	}

	private static MotionEvent event(int action, float... xy)
	{
		// xy holds x,y pairs. Pointer i gets id i and the i-th pair as its coordinates.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineOnePerPointer()
	{
		GLSurfaceView view = Launcher.glView();
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10.4f, 20.6f));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 11f, 21f, 30f, 40f));
		// The pointer index is shifted into the action, so this lifts pointer 1 while pointer 0
		// stays down.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11f, 21f, 30f, 40f));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, 11f, 21f));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 12f, 22f));

		// Coordinates are rounded, not truncated: 10.4 gives 10 and 20.6 gives 21. A pointer-up
		// reports the lifted pointer as up and the others as still down. Cancel and up report
		// every pointer as up.
		assertEquals("Mod.enqueueTouchEvent(0, 0, 0, true, 10, 21, 1)\n"
				+ "Mod.enqueueTouchEvent(0, 0, 0, true, 11, 21, 1)\n"
				+ "Mod.enqueueTouchEvent(0, 0, 1, true, 30, 40, 1)\n"
				+ "Mod.enqueueTouchEvent(0, 0, 0, true, 11, 21, 1)\n"
				+ "Mod.enqueueTouchEvent(0, 0, 1, false, 30, 40, 1)\n"
				+ "Mod.enqueueTouchEvent(0, 0, 0, false, 11, 21, 1)\n"
				+ "Mod.enqueueTouchEvent(0, 0, 0, false, 12, 22, 1)\n", logs("Engine"));
	}

	@Test
	public void framesSizesAndSurfaceReachTheEngine()
	{
		Launcher.drawFrame();
		// A drawn frame updates before it renders.
		assertEquals("Mod.update()\nMod.render()\n", logs("Engine"));

		ShadowLog.clear();
		final GLSurfaceView.Renderer renderer = Launcher.renderer();
		Launcher.onGLThread(new Runnable() {
			public void run() {
				renderer.onSurfaceChanged(null, 200, 100);
				renderer.onSurfaceCreated(null, null);
			}
		});
		Launcher.glView().layout(0, 0, 300, 150);
		// A layout change of the view also reports its new size to the engine, after the sizes
		// reported by the renderer.
		assertEquals("Mod.setViewSize(200, 100)\nMod.detectGraphicsContext()\nMod.setViewSize(300, 150)\n", logs("Engine"));
	}
}
