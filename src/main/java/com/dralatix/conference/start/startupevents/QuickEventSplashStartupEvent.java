/*
 * Runs a startup step that reads a preference flag and the manager's loaded state to decide
 * whether the current event needs its loading screen. start passes the current event id to that
 * screen and waits. The callback clears the flag in every case, then either continues the sequence
 * or drops the event and returns to the container.
 */
package com.dralatix.conference.start.startupevents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.SplashSnapEventLoadingActivity;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

/**
 * Shows the splash screen that loads the chosen event (configuration, components, databases):
 * after an event was chosen in the container (preference "shouldShowSnapSplash", set by
 * QMContainerComponent.setAsCurrentQuickEvent), or whenever the current event is not loaded in
 * this process. When loading fails the event is left and the container shows again.
 */
public class QuickEventSplashStartupEvent extends QMStartupEvent {

    public static final String NAME = "showQuickEventSplash";
    static final String SHOULD_SHOW_SNAP_SPLASH = "shouldShowSnapSplash";

    public QuickEventSplashStartupEvent(Activity activity, QMMultiEventManager multiEventManager, StartupRunner startupRunner) {
        super(activity, multiEventManager, startupRunner);
    }

    @Override
    public int getId() {
        return ID_QUICK_EVENT_SPLASH;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean shouldStart() {
        String currentAppId = mMultiEventManager.getCurrentQuickEventId();
        // With no current event id (null or empty) there is nothing to load, so the step is
        // skipped.
        if (TextUtils.isEmpty(currentAppId)) {
            return false;
        }
        // For example, flag true with the event loaded runs the step, and flag false with the
        // event not loaded also runs it. Only flag false with the event loaded skips the step.
        return getPreferences().getBooleanSharedPreferences(SHOULD_SHOW_SNAP_SPLASH, false)
                || !mMultiEventManager.isQuickEventLoaded(currentAppId);
    }

    @Override
    public boolean start() {
        Intent intent = new Intent(mActivity, SplashSnapEventLoadingActivity.class);
        intent.putExtra("snapEventAppId", mMultiEventManager.getCurrentQuickEventId());
        mStartupRunner.startStartupActivityForResult(intent, getId());
        return true;
    }

    @Override
    public boolean shouldWaitForResult() {
        return true;
    }

    @Override
    public WaitForResultCallback getWaitForResultCallback() {
        return new WaitForResultCallback() {
            @Override
            public void onComplete(boolean resultOkay, Bundle extras) {
                // The flag is cleared before either branch, so one choice in the container forces
                // at most one splash. Later starts depend only on whether the event is loaded.
                getPreferences().putBooleanSharedPreferences(SHOULD_SHOW_SNAP_SPLASH, false);
                if (resultOkay) {
                    mStartupRunner.goToNextStep();
                } else {
                    // The reset comes before the backtrack so that the container step finds no
                    // current event.
                    mMultiEventManager.resetCurrentSnapEvent();
                    backtrackToContainer();
                }
            }
        };
    }

    /**
     * A new accessor is built from the activity on each call.
     */
    private QMSharedPreferenceManager getPreferences() {
        return new QMSPManagerImpl(mActivity);
    }
}
