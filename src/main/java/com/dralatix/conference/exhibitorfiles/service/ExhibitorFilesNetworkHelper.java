package com.dralatix.conference.exhibitorfiles.service;

import android.content.Context;

import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Server side of exhibitor files for a logged-in attendee.
 */
public interface ExhibitorFilesNetworkHelper {

    /**
     * Fetches the attendee's unlock records for the exhibitor changed since the last sync and
     * stores them. The callback gets (true, null) on success, (false, error) otherwise.
     */
    void getUnlockedDocuments(Context context, String exhibitorId, QMCallback<Boolean> callback);

    /**
     * Asks the server to unlock the exhibitor's files for the PIN and stores the records it
     * returns. The callback gets (alreadyUnlocked, null) on success; on failure the error's
     * message names an L key (e.g. ALERT_DUPLICATE_EXHIBITOR_FILE_MESSAGE).
     */
    void unlockDocuments(Context context, String pin, String exhibitorId, QMCallback<Boolean> callback);
}
