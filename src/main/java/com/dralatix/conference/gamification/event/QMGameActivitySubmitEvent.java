package com.dralatix.conference.gamification.event;

/**
 * Posted by the QR zone with a typed PIN or scanned code; the gamification component submits it.
 */
public class QMGameActivitySubmitEvent {

    private final String mGameCode;

    public QMGameActivitySubmitEvent(String gameCode) {
        mGameCode = gameCode;
    }

    public String getGameCode() {
        return mGameCode;
    }
}
