/*
 * Hosts the game's OpenGL surface. onCreate builds the surface view, adds it to ModLayout's
 * content area and stores it in a static field that every other static method uses, so it must run
 * first. The renderer drives Mod.update then Mod.render on each frame on the GL thread, reports
 * size changes, and on surface creation detects graphics support before starting the Lua script.
 * Touch events become one Mod touch event per pointer.
 */
package com.teltavel.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ModView 
{
	private static GameSurfaceView glView;

	private static class GLRenderer implements GLSurfaceView.Renderer 
	{
		private boolean rendererReady = false;

		@Override
		public void onDrawFrame(GL10 gl) 
		{
			// RUN ENGINE UPDATE
			Mod.update();

			// RUN ENGINE RENDER
			Mod.render();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) 
		{
			ModLog.i("GLRenderer onSurfaceChanged: surface CHANGED");
			Mod.setViewSize(width, height);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) 
		{
			ModLog.i("GLRenderer onSurfaceCreated: surface CREATED");

			// DETECT LEVEL HARDWARE SUPPORT
			Mod.detectGraphicsContext();

			// START LUA SCRIPT ENGINE
			ModScript.initLuaScript();
		}
	}

	private static class GameSurfaceView extends android.opengl.GLSurfaceView 
	{
		public GameSurfaceView(Context context, int width, int height, int openGL) 
		{
			super(context);

			// Values at or above 0x00020000 request an OpenGL ES 2 context; lower values keep
			// GLSurfaceView's default.
			if(openGL >= 0x00020000)
			{
				this.setEGLContextClientVersion(2);
			}

			// GLSurfaceView requires the client version to be set before setRenderer, and
			// setRenderer before onPause or onResume.
			this.setRenderer(new GLRenderer());

			// START OFF AS PAUSED, WILL UNPAUSE LATER
			onPause();
		}

		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			// Size also arrives through the renderer's onSurfaceChanged on the GL thread, so Mod
			// may see the same size twice.
			Mod.setViewSize(w, h);
		}

		@Override
		public void onPause()
		{
			// Continuous rendering is switched off before pausing, and onResume switches it back
			// on, so no frames are requested while paused.
			this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			super.onPause();
		}

		@Override
		public void onResume()
		{
			this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			super.onResume();
		}

		@Override
		public boolean onTouchEvent(final MotionEvent ev) 
		{
			boolean down = false;
			int action = ev.getActionMasked();

			switch (action)
			{
			// Down actions set the flag and then fall into the up branch's loop, which reports
			// every pointer in the event, not only the one that changed.
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				down = true;
			
			case MotionEvent.ACTION_UP:
			// For two fingers with ACTION_POINTER_UP at action index 1, pointer 0 is sent as down
			// and pointer 1 as up; ACTION_UP and ACTION_CANCEL send all pointers as up.
			case MotionEvent.ACTION_POINTER_UP:
			// A cancelled gesture releases every pointer.
			case MotionEvent.ACTION_CANCEL:

				// ITERATE TOUCH POINTS
				for (int index = 0, count = ev.getPointerCount(); index < count; ++index) 
				{
					// GET POINTER ID
					int id = ev.getPointerId(index);

					// ENQUEUE AN EVENT; when one finger of several lifts, the others stay down
					Mod.enqueueTouchEvent(Mod.InputDevice.INPUT_DEVICE.ordinal(), Mod.InputSensor.SENSOR_TOUCH.ordinal(), id, down || (action == MotionEvent.ACTION_POINTER_UP && index != ev.getActionIndex()), Math.round(ev.getX(index)), Math.round(ev.getY(index)), 1);
				}
				
				return true;

			// Every other action, such as a move, reports each pointer as still pressed at its
			// current position, rounded to whole pixels.
			default:
				// ITERATE TOUCH POINTS
				for (int index = 0, count = ev.getPointerCount(); index < count; ++index)
				{
					// GET POINTER ID
					int id = ev.getPointerId(index);

					// ENQUEUE AN EVENT
					Mod.enqueueTouchEvent(Mod.InputDevice.INPUT_DEVICE.ordinal(), Mod.InputSensor.SENSOR_TOUCH.ordinal(), id, true, Math.round(ev.getX(index)), Math.round(ev.getY(index)), 1);
				}
				
				return true;
			}
		}
	}

	public static GLSurfaceView onCreate(Context context, int width, int height, int openGL) 
	{
		// CREATE VIEW
		glView = new GameSurfaceView(context, width, height, openGL);
		ModLayout.addView(glView);

		return glView;
	}
	
	public static void postToGLThread(final Runnable task)
	{
		// The task runs on the renderer's GL thread, the same thread as update and render.
		glView.queueEvent(task);
	}

	public static int getScreenWidth()
	{
		// View size is 0 until the view has been laid out.
		return glView.getWidth();
	}
	
	public static int getScreenHeight()
	{
		return glView.getHeight();
	}

	public static void onPause()
	{
		glView.onPause();
	}

	public static void onResume()
	{
		glView.onResume();
	}
}
