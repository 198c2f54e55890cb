package com.dralatix.quickstart.model;

/**
 * Process-wide state of the running app (not the Android Application object).
 */
public class Application {

    /**
     * True while another package's activity is in front of the app; set when the app is left and
     * cleared when it comes back.
     */
    private static volatile boolean inBackgroundMode = false;

    public static void setInBackgroundMode(boolean isInBackground) {
        inBackgroundMode = isInBackground;
    }

    public static boolean isInBackgroundMode() {
        return inBackgroundMode;
    }
}
