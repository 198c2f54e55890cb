package com.dralatix.conference.myschedule.event;

/**
 * Bus event (QMEventBus) posted when an event was added to My Schedule.
 */
public class QMMyScheduleDidAddEventToMyScheduleEvent {

    public QMMyScheduleDidAddEventToMyScheduleEvent() {
    }
}
