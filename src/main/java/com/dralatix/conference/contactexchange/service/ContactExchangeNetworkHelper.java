package com.dralatix.conference.contactexchange.service;

import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Server side of contact exchange. On failure callbacks get a non-null exception whose message
 * can be shown to the user.
 */
public interface ContactExchangeNetworkHelper {

    /**
     * Downloads the user's exchanges changed since the last sync into MyContactExchanges.
     */
    void getMyExchangedContacts(QMCallback<Boolean> callback);

    /**
     * Exchanges contacts with the attendee owning the PIN/QR code; the result is that attendee's
     * attendeeId.
     */
    void exchangeContact(QMCallback<String> callback, String code, String note);

    void editMyExchangedContactNote(QMCallback<Boolean> callback, String contactExchangeLogId, String note);
}
