package com.dralatix.conference.start;

import com.dralatix.conference.start.startupevents.QMStartupEvent;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;

/**
 * Supplies the app's own startup steps: those run before the container, and those run after the
 * event login, just before an event's main screen opens. Never returns null.
 */
public interface StartupEventRegistrar {

    ArrayList<QMStartupEvent> registerStartupEventsPreContainer(QMQuickEvent containerQuickEvent);

    /**
     * currentQuickEvent is the event current when the sequence is built and may be null; steps
     * should look at the event current when they run.
     */
    ArrayList<QMStartupEvent> registerStartupEventsPreConference(QMQuickEvent currentQuickEvent);
}
