package com.dralatix.conference.myschedule.event;

/**
 * Bus event (QMEventBus) posted when removing an event from My Schedule failed.
 */
public class QMMyScheduleDidFailDeleteEventFromMyScheduleEvent {

    public QMMyScheduleDidFailDeleteEventFromMyScheduleEvent() {
    }
}
