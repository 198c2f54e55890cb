/*
 * Sets a view's background through setBackground from JELLY_BEAN on, and through the deprecated
 * setBackgroundDrawable before it.
 */
package com.dralatix.wrapper;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * View calls across API levels.
 */
public class ViewWrapper {

    private ViewWrapper() {
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        // A null view is ignored, while a null drawable is passed on.
        if (view == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
