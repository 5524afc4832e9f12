package com.teltavel.engine;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Holds the EditText that takes keyboard input for the game; ModLayout puts it under the content.
 */
public class ModKeyboard
{
	private static EditText editText;

	public static void onCreate(Activity activity)
	{
		// Made anew on every onCreate; getEditText returns null before the first call.
		editText = new EditText(activity);
		// Full width with its own height, for a LinearLayout parent.
		editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public static EditText getEditText()
	{
		return editText;
	}
}
