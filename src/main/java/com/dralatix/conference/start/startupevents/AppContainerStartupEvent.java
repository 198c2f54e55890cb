package com.dralatix.conference.start.startupevents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.core.conference.container.QMContainerComponent;

/**
 * Shows the container's start screen (the event list, or the single event's download screen)
 * until the user has chosen an event. Skipped when an event is already current.
 */
public class AppContainerStartupEvent extends QMStartupEvent {

    public static final String NAME = "goToContainer";

    public AppContainerStartupEvent(Activity activity, QMMultiEventManager multiEventManager, StartupRunner startupRunner) {
        super(activity, multiEventManager, startupRunner);
    }

    @Override
    public int getId() {
        return ID_APP_CONTAINER;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean shouldStart() {
        return getContainerComponent() != null;
    }

    @Override
    public boolean start() {
        // The container component answers null when an event is already current.
        Intent intent = getContainerComponent().getMainViewIntent(mActivity);
        if (intent == null) {
            return false;
        }
        mStartupRunner.startStartupActivityForResult(intent, getId());
        return true;
    }

    @Override
    public boolean shouldWaitForResult() {
        return true;
    }

    /**
     * Only an answer saying an event was chosen moves on; otherwise the container shows again on
     * the next start.
     */
    @Override
    public WaitForResultCallback getWaitForResultCallback() {
        return new WaitForResultCallback() {
            @Override
            public void onComplete(boolean resultOkay, Bundle extras) {
                if (resultOkay && extras != null && extras.getBoolean(QMBundleKeys.APPLICATION_START_EVENT_CHOSEN, false)) {
                    mStartupRunner.goToNextStep();
                }
            }
        };
    }

    private QMComponent getContainerComponent() {
        QMQuickEvent container = mMultiEventManager.getContainerQuickEvent();
        if (container == null) {
            return null;
        }
        return (QMComponent) container.getQMComponentsByName().get(QMContainerComponent.getComponentName());
    }
}
