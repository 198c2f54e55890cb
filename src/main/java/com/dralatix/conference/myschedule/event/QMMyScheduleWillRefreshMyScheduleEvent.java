package com.dralatix.conference.myschedule.event;

/**
 * Bus event (QMEventBus) posted when a My Schedule refresh from the server is about to start.
 */
public class QMMyScheduleWillRefreshMyScheduleEvent {

    public QMMyScheduleWillRefreshMyScheduleEvent() {
    }
}
