package com.dralatix.conference.gamification.event;

/**
 * Posted when the server answered a game submit with a message to show, such as the points won.
 */
public class QMGamificationToastEvent {

    private final String mMessage;

    public QMGamificationToastEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
