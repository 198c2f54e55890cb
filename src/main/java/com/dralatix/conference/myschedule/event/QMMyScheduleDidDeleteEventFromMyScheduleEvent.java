package com.dralatix.conference.myschedule.event;

/**
 * Bus event (QMEventBus) posted when an event was removed from My Schedule.
 */
public class QMMyScheduleDidDeleteEventFromMyScheduleEvent {

    public QMMyScheduleDidDeleteEventFromMyScheduleEvent() {
    }
}
