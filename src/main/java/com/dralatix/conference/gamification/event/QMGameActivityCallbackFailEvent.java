package com.dralatix.conference.gamification.event;

/**
 * Posted when a game activity could not be submitted. The message is an L key or plain text.
 */
public class QMGameActivityCallbackFailEvent {

    private final String mMessage;

    public QMGameActivityCallbackFailEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
