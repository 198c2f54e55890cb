/*
 * Declares the speak-out network operations (fetch, submit, delete and report), each reporting its
 * outcome through a QMCallback<Boolean> instead of a return value.
 */
package com.dralatix.conference.speakouts.service;

import com.dralatix.quickstart.configuration.QMCallback;

public interface SpeakOutsNetworkHelper {

    /**
     * The timeStamp and limit arguments are sent unchanged as the last two request parameters.
     */
    void getSpeakOuts(final QMCallback<Boolean> callback,
                      String tableName,
                      String tableId,
                      long timeStamp,
                      int limit);

    void submitSpeakOut(final QMCallback<Boolean> callback,
                        final String content,
                        String tableName,
                        String tableId);

    void deleteSpeakOut(final QMCallback<Boolean> callback,
                        String speakOutId);

    void reportPost(final String speakOutId, final QMCallback<Boolean> callback);
}
