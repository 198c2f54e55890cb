package com.dralatix.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Instance form of DrawableUtility's image lookup, so it can be replaced where it is passed in.
 */
public class QMGraphicsHelper {

    public QMGraphicsHelper() {
    }

    public Drawable getDrawable(Context context, String imageName, QMQuickEvent event) {
        return DrawableUtility.getDrawable(context, imageName, event);
    }
}
