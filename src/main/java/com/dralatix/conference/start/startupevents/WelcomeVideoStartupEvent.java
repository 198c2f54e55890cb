package com.dralatix.conference.start.startupevents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.start.QMStartComponent;
import com.dralatix.conference.welcomevideo.view.WelcomeVideoVerificationActivity;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.QMSPManagerImpl;

/**
 * Before an event opens for the first time, plays the welcome video its start component names
 * (field "welcomeVideoUrl"). The event is read when the step runs, not when the sequence is built,
 * so the event chosen in the container during this run is the one checked. A video that could not
 * be watched (offline, none available) leaves the event in multi-event mode and is offered again
 * on the next entry.
 */
public class WelcomeVideoStartupEvent extends QMStartupEvent {

    public static final String NAME = "showWelcomeVideo";
    static final String k_HAS_SEEN_WELCOME_VIDEO = "hasSeenWelcomeVideo";

    public WelcomeVideoStartupEvent(Activity activity, QMMultiEventManager multiEventManager, StartupRunner startupRunner) {
        super(activity, multiEventManager, startupRunner);
    }

    @Override
    public int getId() {
        return ID_WELCOME_VIDEO;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean shouldStart() {
        QMQuickEvent currentQuickEvent = mMultiEventManager.getCurrentQuickEvent();
        if (currentQuickEvent == null || TextUtils.isEmpty(getWelcomeVideoUrl(currentQuickEvent))) {
            return false;
        }
        return !new QMSPManagerImpl(mActivity).getBooleanSharedPreferences(currentQuickEvent.getQMContext(), k_HAS_SEEN_WELCOME_VIDEO, false);
    }

    @Override
    public boolean start() {
        QMQuickEvent currentQuickEvent = mMultiEventManager.getCurrentQuickEvent();
        Intent intent = new Intent(mActivity, WelcomeVideoVerificationActivity.class);
        intent.putExtra("snapEventAppId", currentQuickEvent.getAppId());
        intent.putExtra(QMBundleKeys.VIDEOS_URI, getWelcomeVideoUrl(currentQuickEvent));
        intent.putExtra("activityIsCalledForReturn", true);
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
                QMQuickEvent currentQuickEvent = mMultiEventManager.getCurrentQuickEvent();
                if (resultOkay) {
                    if (currentQuickEvent != null) {
                        new QMSPManagerImpl(mActivity).putBooleanSharedPreferences(currentQuickEvent.getQMContext(), k_HAS_SEEN_WELCOME_VIDEO, true);
                    }
                    mStartupRunner.goToNextStep();
                } else if (isContainerEnabled()) {
                    mMultiEventManager.resetCurrentSnapEvent();
                    backtrackToContainer();
                } else {
                    mActivity.moveTaskToBack(true);
                }
            }
        };
    }

    private String getWelcomeVideoUrl(QMQuickEvent quickEvent) {
        QMStartComponent startComponent = (QMStartComponent) quickEvent.getQMComponentsByName().get(QMStartComponent.getComponentName());
        return startComponent != null ? startComponent.getWelcomeVideoUrl() : null;
    }
}
