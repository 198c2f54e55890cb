package com.dralatix.conference.myschedule.event;

/**
 * Bus event (QMEventBus) posted when adding an event to My Schedule failed.
 */
public class QMMyScheduleDidFailToAddEventToMyScheduleEvent {

    public QMMyScheduleDidFailToAddEventToMyScheduleEvent() {
    }
}
