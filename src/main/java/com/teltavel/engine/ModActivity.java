/*
 * Passes the activity's lifecycle on to the engine. onCreate builds the keyboard's EditText and
 * the layout, sets up the script extensions, creates the GL view at the display's pixel size, then
 * starts the script side and attaches the loader. Each later callback goes to ModScript, and
 * resume and pause also go to ModView. super runs first on the way up and last on the way down.
 */
package com.teltavel.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * The start: builds the view tree, registers the script extensions, creates the GL view and hands
 * the lifecycle on to ModView and ModScript.
 */
public class ModActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Until this runs, ModKeyboard.getEditText returns null, so it comes ahead of every other
		// setup step.
		ModKeyboard.onCreate(this);
		ModLayout.onCreate(this);
		ModScript.onInit(this);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The view starts at the full display size in pixels, before any surface has reported its
		// own size.
		ModView.onCreate(this, metrics.widthPixels, metrics.heightPixels, 0x00020000);

		ModScript.onCreate(this);
		ModLoader.attachToSystem();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ModScript.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ModView.onResume();
		ModScript.onResume();
	}

	@Override
	protected void onPause()
	{
		// Mirrors onResume: the engine parts stop before the activity itself pauses.
		ModView.onPause();
		ModScript.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		ModScript.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		ModScript.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		ModScript.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ModScript.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ModScript.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
