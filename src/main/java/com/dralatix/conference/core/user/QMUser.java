package com.dralatix.conference.core.user;

/**
 * Snapshot of the signed-in user of one event: attendee id, authentication token and the
 * logged-in flag. QMUserManagerCore builds it from, and writes it back to, the event preferences.
 */
public class QMUser {

    public String attendeeId;

    public String authenticationToken;

    public boolean isLoggedIn;

    public QMUser() {
    }
}
