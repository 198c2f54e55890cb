/*
 * Removes a global-layout listener from a view tree observer, using the method the running Android
 * version offers.
 */
package com.dralatix.wrapper;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * ViewTreeObserver calls across API levels.
 */
public class TreeObserverWrapper {

    private TreeObserverWrapper() {
    }

    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener, ViewTreeObserver observer) {
        // A dead observer throws on any call, so a null or dead observer, or a null listener,
        // makes this a no-op.
        if (observer == null || listener == null || !observer.isAlive()) {
            return;
        }
        // Before JELLY_BEAN only the deprecated removeGlobalOnLayoutListener exists, hence the
        // suppressed warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(listener);
        } else {
            observer.removeGlobalOnLayoutListener(listener);
        }
    }
}
