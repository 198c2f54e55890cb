package com.dralatix.conference.messaging.view;

/**
 * Told by the compose screen that the message went out.
 */
public interface MessageComposeListener {

    void onMessageSentSuccess();
}
