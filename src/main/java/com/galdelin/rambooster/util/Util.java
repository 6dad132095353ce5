package com.galdelin.rambooster.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Util {

    /**
     * Sets the app's font, from its assets, on the view and on every TextView below it.
     */
    public static void applyFont(Context context, View view) {
        applyFont(Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf"), view);
    }

    private static void applyFont(Typeface font, View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(font);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(font, group.getChildAt(i));
            }
        }
    }
}
