package com.dralatix.conference.start.startupevents;

import android.app.Activity;
import android.os.Bundle;

import com.dralatix.quickstart.configuration.QMMultiEventManager;

/**
 * One step of the startup sequence. The runner asks shouldStart(), then start(); a step that
 * started a screen and waits for its result (shouldWaitForResult) stops the sequence until that
 * screen answers: the result, keyed by getId() as request code, goes to the step's
 * WaitForResultCallback, which must move the sequence itself (goToNextStep or
 * backtrackStartupEventToPosition); otherwise the step runs again on the next start.
 */
public abstract class QMStartupEvent {

    /**
     * Ids double as request codes of startActivityForResult from a support FragmentActivity, so
     * they are distinct and lie within 0..65535.
     */
    public static final int ID_PURGE_INCOMPLETE_QUICK_EVENTS = 3001;
    public static final int ID_ARCHIVED_CHECK = 3002;
    public static final int ID_APP_CONTAINER = 3003;
    public static final int ID_QUICK_EVENT_SPLASH = 3004;
    public static final int ID_QUICK_EVENT_LOGIN = 3005;
    public static final int ID_QUICK_EVENT_MAIN_SCREEN = 3006;
    public static final int ID_WELCOME_VIDEO = 3101;

    /**
     * Called with the answer of the screen a waiting step started.
     */
    public interface WaitForResultCallback {
        void onComplete(boolean resultOkay, Bundle extras);
    }

    protected final Activity mActivity;
    protected final QMMultiEventManager mMultiEventManager;
    protected final StartupRunner mStartupRunner;

    public QMStartupEvent(Activity activity, QMMultiEventManager multiEventManager, StartupRunner startupRunner) {
        mActivity = activity;
        mMultiEventManager = multiEventManager;
        mStartupRunner = startupRunner;
    }

    public abstract int getId();

    public abstract String getName();

    public abstract boolean shouldStart();

    /**
     * Does the step's work; true when it ran (for a waiting step: when its screen was started).
     */
    public abstract boolean start();

    public boolean shouldWaitForResult() {
        return false;
    }

    /**
     * By default any answer moves the sequence to the next step.
     */
    public WaitForResultCallback getWaitForResultCallback() {
        return new WaitForResultCallback() {
            @Override
            public void onComplete(boolean resultOkay, Bundle extras) {
                mStartupRunner.goToNextStep();
            }
        };
    }

    /**
     * Back to the container step; in multi-event mode the current event is left first, so the
     * container shows its event list again.
     */
    protected void backtrackToContainer() {
        int position = mStartupRunner.getStartupEventPositionByName(AppContainerStartupEvent.NAME);
        if (position >= 0) {
            mStartupRunner.backtrackStartupEventToPosition(position);
        }
    }

    protected boolean isContainerEnabled() {
        return mMultiEventManager.getContainerQuickEvent() != null
                && mMultiEventManager.getContainerQuickEvent().isContainerEnabled();
    }
}
