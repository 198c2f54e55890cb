package com.dralatix.conference.messaging.event;

/**
 * Bus event posted when the user has read a message, so the unread count can be updated.
 */
public class QMMessagingDidReadMessagesEvent {

    public QMMessagingDidReadMessagesEvent() {
    }
}
