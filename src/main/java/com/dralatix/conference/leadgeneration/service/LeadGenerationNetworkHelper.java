package com.dralatix.conference.leadgeneration.service;

import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Server side of lead generation. On failure callbacks get a non-null exception whose message
 * can be shown to the user.
 */
public interface LeadGenerationNetworkHelper {

    /**
     * Downloads the user's leads changed since the last sync into MyLeadGenerations.
     */
    void getMyLeadGenerationContacts(QMCallback<Boolean> callback);

    /**
     * Captures the attendee owning the PIN/QR code as a lead; the result is that attendee's
     * attendeeId.
     */
    void generateLeadContact(QMCallback<String> callback, String code, String note);

    /**
     * Changes the note of a lead on the server and, on success, on the device.
     */
    void editMyLeadContactNote(QMCallback<Boolean> callback, String leadGenerationLogId, String note);
}
