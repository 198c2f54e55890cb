package com.dralatix.conference.start;

import android.app.Activity;

import com.dralatix.conference.start.startupevents.QMStartupEvent;
import com.dralatix.conference.start.startupevents.StartupRunner;
import com.dralatix.conference.start.startupevents.WelcomeVideoStartupEvent;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;

/**
 * The app's own steps: none before the container; before an event opens, its welcome video
 * (played only when the event configures one and it was not yet watched).
 */
public class StartupEventRegistrarImpl implements StartupEventRegistrar {

    private final Activity mActivity;
    private final QMMultiEventManager mMultiEventManager;
    private final StartupRunner mStartupRunner;

    public StartupEventRegistrarImpl(Activity activity, QMMultiEventManager multiEventManager, StartupRunner startupRunner) {
        mActivity = activity;
        mMultiEventManager = multiEventManager;
        mStartupRunner = startupRunner;
    }

    @Override
    public ArrayList<QMStartupEvent> registerStartupEventsPreContainer(QMQuickEvent containerQuickEvent) {
        return new ArrayList<QMStartupEvent>();
    }

    @Override
    public ArrayList<QMStartupEvent> registerStartupEventsPreConference(QMQuickEvent currentQuickEvent) {
        ArrayList<QMStartupEvent> startupEvents = new ArrayList<QMStartupEvent>();
        // Registered whatever the event is now: the step checks the event current when it runs.
        startupEvents.add(new WelcomeVideoStartupEvent(mActivity, mMultiEventManager, mStartupRunner));
        return startupEvents;
    }
}
