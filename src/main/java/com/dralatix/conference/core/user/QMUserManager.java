/*
 * Declares the contract for the current user's state: the logon screen and component, logging in
 * and out, and get/set pairs for the attendee id, authentication token, logged-in flag and a
 * main-menu login-warning flag.
 */
package com.dralatix.conference.core.user;

import android.content.Intent;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.logon.QMLogonComponent;

public interface QMUserManager {

    Intent getLogOnView();

    QMLogonComponent getLogOnComponent();

    void logInUser(QMAttendee loggedInUser);

    void logOut();

    QMUser getUser();

    void setUser(QMUser user);

    String getUserAttendeeId();

    void setUserAttendeeId(String attendeeId);

    String getUserAuthenticationToken();

    void setUserAuthenticationToken(String token);

    boolean getUserHasSeenComponentLoginWarningOnMainMenu();

    void setUserHasSeenComponentLoginWarningOnMainMenu(boolean hasSeen);

    boolean getUserLoggedIn();

    void setUserLoggedIn(boolean loggedIn);
}
