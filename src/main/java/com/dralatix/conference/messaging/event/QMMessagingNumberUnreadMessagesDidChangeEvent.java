package com.dralatix.conference.messaging.event;

/**
 * Bus event posted by the messaging component when the number of unread inbox messages may
 * have changed (after a refresh or after a message was read).
 */
public class QMMessagingNumberUnreadMessagesDidChangeEvent {

    private final int mNumberOfUnreadMessages;

    public QMMessagingNumberUnreadMessagesDidChangeEvent(int numberOfUnreadMessages) {
        mNumberOfUnreadMessages = numberOfUnreadMessages;
    }

    public int getNumberOfUnreadMessages() {
        return mNumberOfUnreadMessages;
    }
}
