package com.dralatix.conference.logon.service;

import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Server calls of the log-on component.
 */
public interface LogonNetworkHelper {

    /**
     * Logs the user in to the event; the callback gets true when the server accepted the
     * credentials.
     */
    void logOn(QMCallback<Boolean> completionCallback, String userName, String pwd, Boolean getUserInfo, QMCallback<Integer> progressCallback);

    /**
     * Asks the server to send the password of the account with this e-mail address.
     */
    void forgetPassword(QMCallback<Boolean> completionCallback, String email, QMCallback<Integer> progressCallback);
}
