package com.dralatix.conference.start.startupevents;

import android.app.Activity;
import android.content.Intent;

import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.conference.start.QMStartComponent;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Last step: opens the current event's main screen (its start component's screen: the menu grid
 * or the drawer). The sequence does not wait; when the user comes back from the event, the runner
 * starts over at the container.
 */
public class QuickEventMainScreenStartupEvent extends QMStartupEvent {

    public static final String NAME = "enterQuickEvent";

    public QuickEventMainScreenStartupEvent(Activity activity, QMMultiEventManager multiEventManager, StartupRunner startupRunner) {
        super(activity, multiEventManager, startupRunner);
    }

    @Override
    public int getId() {
        return ID_QUICK_EVENT_MAIN_SCREEN;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean shouldStart() {
        return mMultiEventManager.getCurrentQuickEvent() != null;
    }

    @Override
    public boolean start() {
        QMQuickEvent currentQuickEvent = mMultiEventManager.getCurrentQuickEvent();
        Intent intent = null;
        QMComponent startComponent = (QMComponent) currentQuickEvent.getQMComponentsByName().get(QMStartComponent.getComponentName());
        if (startComponent != null) {
            intent = startComponent.getMainViewIntent(mActivity);
        }
        if (intent == null) {
            // An event configured without start component gets the menu grid.
            intent = new Intent(mActivity, MainEventActivity.class);
            intent.putExtra("snapEventAppId", currentQuickEvent.getAppId());
        }
        mStartupRunner.startStartupActivity(intent);
        return true;
    }
}
