// Stand-in for the Crashlytics 1.x SDK class com.crashlytics.android.Crashlytics, which no Maven
// Central package serves. It carries only what AppStartupFlowActivity calls (start(Context), when
// R.bool.enableCrashAnalytics is true) and reports nothing anywhere.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static boolean sStarted;

    /**
     * The SDK hooks its uncaught-exception handler here; the stand-in only notes that it was
     * started, so a crash is left to the platform's default handler.
     */
    public static void start(Context context) {
        if (!sStarted) {
            sStarted = true;
            Log.d(TAG, "Crash reporting stand-in started; crashes are not uploaded.");
        }
    }
}
