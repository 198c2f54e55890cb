package com.dralatix.conference.start.startupevents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Asks for the event login before the event opens, when the event's Logon component is set to
 * "Event Level" (or the event uses a global login) and nobody is logged in. Cancelling the login
 * leaves the event in multi-event mode (back to the container); in single-event mode the login
 * screen shows again on the next start.
 */
public class QuickEventLoginStartupEvent extends QMStartupEvent {

    public static final String NAME = "showQuickEventLogin";

    public QuickEventLoginStartupEvent(Activity activity, QMMultiEventManager multiEventManager, StartupRunner startupRunner) {
        super(activity, multiEventManager, startupRunner);
    }

    @Override
    public int getId() {
        return ID_QUICK_EVENT_LOGIN;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean shouldStart() {
        QMQuickEvent currentQuickEvent = mMultiEventManager.getCurrentQuickEvent();
        if (currentQuickEvent == null) {
            return false;
        }
        QMUserManager userManager = currentQuickEvent.getQMUserManager();
        QMLogonComponent logonComponent = (QMLogonComponent) currentQuickEvent.getQMComponentsByName().get(QMLogonComponent.getComponentName());
        if (userManager == null || logonComponent == null) {
            return false;
        }
        boolean eventLevelLogin = logonComponent.getLogonType() == QMLogonComponent.LOGON_TYPE.EventLevel
                || currentQuickEvent.isGlobalLogin();
        return eventLevelLogin && !userManager.getUserLoggedIn();
    }

    @Override
    public boolean start() {
        Intent logOnIntent = mMultiEventManager.getCurrentQuickEvent().getQMUserManager().getLogOnView();
        mStartupRunner.startStartupActivityForResult(logOnIntent, getId());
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
                if (resultOkay) {
                    mStartupRunner.goToNextStep();
                } else if (isContainerEnabled()) {
                    mMultiEventManager.resetCurrentSnapEvent();
                    backtrackToContainer();
                } else {
                    mActivity.finish();
                }
            }
        };
    }
}
