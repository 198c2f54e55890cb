package com.dralatix.conference.gamification.event;

/**
 * Posted by the game center screen with a scanned code; the screen itself submits it and shows
 * the answer.
 */
public class QMGamePinQRSubmittedEvent {

    private final String mGameCode;

    public QMGamePinQRSubmittedEvent(String gameCode) {
        mGameCode = gameCode;
    }

    public String getGameCode() {
        return mGameCode;
    }
}
