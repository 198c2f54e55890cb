package com.dralatix.conference.core.user.event;

/**
 * Bus event posted when a user logs out of an event. It names the attendee who left and the
 * event (app id) they left.
 */
public class QMUserDidLogOutEvent {

    private final String attendeeId;
    private final String appId;

    public QMUserDidLogOutEvent(String attendeeId, String appId) {
        this.attendeeId = attendeeId;
        this.appId = appId;
    }

    public String getAttendeeId() {
        return attendeeId;
    }

    public String getAppId() {
        return appId;
    }
}
