package com.dralatix.conference.pushmessaging.service;

import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Server calls that (un)register the device's push registration id with the event's server.
 */
public interface PushRegisterNetworkHelper {

    void registerPush(QMCallback<Boolean> callback, String registrationId, String authenticationToken);

    void unregisterPush(QMCallback<Boolean> callback, String registrationId);
}
