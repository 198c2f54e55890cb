package com.dralatix.conference.analytics;

/**
 * Records what the user does in an event (screens shown, actions taken) as entries of an
 * analytics session, and uploads the recorded entries to the event's server.
 */
public interface QMAnalyticsHelper {

    /**
     * Id of the current session; starts one when none is running.
     */
    String getSessionId();

    /**
     * Id of this installation, the same for every event and session.
     */
    String getUDID();

    /**
     * Uploads every entry recorded and not yet sent. Entries that fail to upload are kept for the
     * next call.
     */
    void sendAnalyticsSession();

    /**
     * Starts recording for the given attendee: a new session when startNewSession is true or
     * none is running, else the running session continues under this attendee.
     */
    void startSession(boolean isAnonymous, String attendeeId, boolean startNewSession);

    /**
     * Records an event of a component by its key (e.g. "details:primary", "success:secondary")
     * with optional parameters (e.g. the id of the object shown).
     */
    void reportAnalyticsByKey(String componentName, String key, String... params);

    /**
     * Records an action by its description (e.g. "MyScheduleAdd", "BannerAdClick") and the object
     * it concerns, with optional further values (e.g. the screen the banner was clicked on).
     */
    void reportAnalyticsByDescription(String description, String objectId, String... params);

    /**
     * Ends the current session; the next entry starts a new one. Recorded entries stay queued for
     * the next upload.
     */
    void stopCurrentSession();
}
