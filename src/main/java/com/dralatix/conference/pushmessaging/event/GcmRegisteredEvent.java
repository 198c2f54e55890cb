package com.dralatix.conference.pushmessaging.event;

/**
 * Bus event posted once the device got (and stored) its push registration id, so the
 * registration can be passed on to the event's server.
 */
public class GcmRegisteredEvent {

    public GcmRegisteredEvent() {
    }
}
