/*
 * Builds the activity's whole content hierarchy: a vertical root holding a full-size relative
 * layout for game views, followed by the keyboard's edit text. All state is static, so onCreate
 * must run before addView or removeView, which both work on the contentLayout it creates, and a
 * second onCreate replaces the earlier hierarchy.
 */
package com.teltavel.engine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ModLayout
{
    private static Activity activity;
    private static LinearLayout rootLayout;
    private static RelativeLayout contentLayout;

    public static void onCreate(Activity activity)
    {
        ModLayout.activity = activity;

        rootLayout = new LinearLayout(ModLayout.activity);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout = new RelativeLayout(ModLayout.activity);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Children of a vertical LinearLayout stack in the order added, so the content area sits
        // above the edit text.
        rootLayout.addView(contentLayout);
        rootLayout.addView(ModKeyboard.getEditText());

        ModLayout.activity.setContentView(rootLayout);
    }

    public static void addView(View view)
    {
        contentLayout.addView(view);
    }

    public static void removeView(View view)
    {
        contentLayout.removeView(view);
    }
}
