package com.dralatix.conference.sessionqa.service;

import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Server side of session Q&A.
 */
public interface SessionQANetworkHelper {

    /**
     * Posts a question (comments) for the event with this eventId ("" for none). The callback
     * reports success; progressCallBack may be null.
     */
    void sendSessionQA(QMCallback<Boolean> callback, String eventId, String comments, QMCallback<Integer> progressCallBack);
}
