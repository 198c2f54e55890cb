package com.dralatix.conference.messaging.service;

import com.dralatix.quickstart.configuration.QMCallback;

import java.util.ArrayList;

/**
 * Server side of in-app messaging.
 */
public interface MessagingNetworkHelper {

    /**
     * Downloads the user's inbox and sent messages changed since the last sync into
     * UserInfoDB.Messages. The callback gets the number of new unread inbox messages.
     */
    void getMessages(QMCallback<Integer> callback);

    /**
     * Sends a message to each attendee id; offline it is queued and the callback fails with
     * "ALERT_MESSAGE_CACHED".
     */
    void sendMessage(QMCallback<Boolean> callback, ArrayList<String> attendeeIds, String subject, String body);
}
