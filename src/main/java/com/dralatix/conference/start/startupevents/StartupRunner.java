package com.dralatix.conference.start.startupevents;

import android.content.Intent;

/**
 * Runs the startup sequence (AppStartupFlowActivity): starts the screens of the startup events and
 * lets a waiting event move the sequence on or back when its screen has answered.
 */
public interface StartupRunner {

    void startStartupActivity(Intent intent);

    /**
     * requestCode is the event's id; the result comes back to that event's
     * WaitForResultCallback.
     */
    void startStartupActivityForResult(Intent intent, int requestCode);

    /**
     * Position of the event with this name, or -1.
     */
    int getStartupEventPositionByName(String name);

    /**
     * Goes back to an earlier (or the current) position; IllegalArgumentException for a position
     * that does not exist or lies ahead.
     */
    void backtrackStartupEventToPosition(int position);

    void goToNextStep();
}
