/*
 * Keeps the current user's state as string and boolean preference entries, one key per field, read
 * and written through a QMSharedPreferenceManager on each call, with no values cached in the
 * object. The logon screen is found by asking the injected multi-event manager for the quick event
 * of the context's app id and taking that event's logon component. Logging out blanks all four
 * entries and then posts a log-out event on the shared bus.
 */
package com.dralatix.conference.core.user;

import android.content.Intent;

import com.dralatix.application.QMApplication;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.core.user.event.QMUserDidLogOutEvent;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.core.QMContext;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

import javax.inject.Inject;

public class QMUserManagerCore implements QMUserManager {

    /**
     * These are the preference keys; renaming one leaves any value stored under the old name
     * unread, so readers get the default instead.
     */
    static final String k_HAS_SEEN_COMPONENT_LOGIN_PROMPT_ON_MAIN_MENU = "hasSeenComponentLoginPromptOnMainMenu";
    static final String k_LOGGED_IN = "loggedIn";
    static final String k_AUTHENTICATION_TOKEN = "token";
    static final String k_ATTENDEE_ID = "user_attendeeId";

    private QMContext qmContext;

    @Inject
    QMMultiEventManager mMultiEventManager;

    /**
     * This is built in the field initializer, which runs before the constructor body, so the
     * static QMApplication.context must already be set when this class is instantiated.
     */
    QMSharedPreferenceManager mSPManager = new QMSPManagerImpl(QMApplication.context);

    public QMUserManagerCore(QMContext qmContext, Injector injector) {
        this.qmContext = qmContext;
        // This fills mMultiEventManager, and getLogOnComponent depends on it, so no lookup can
        // happen before this call.
        injector.inject(this);
    }

    @Override
    public Intent getLogOnView() {
        // The current event must have a logon component; if the lookup gives null, the next line
        // throws a NullPointerException.
        QMLogonComponent qmLogonComponent = getLogOnComponent();
        Intent logOnIntent = qmLogonComponent.getMainViewIntent(QMApplication.context);
        logOnIntent.putExtra("component_id", qmLogonComponent.getComponentId());

        return logOnIntent;
    }

    @Override
    public QMLogonComponent getLogOnComponent() {
        QMQuickEvent qmQuickEvent = mMultiEventManager.getQuickEvent(qmContext.getAppId());
        QMLogonComponent qmLogonComponent =
                (QMLogonComponent) qmQuickEvent.getQMComponentsByName().get(QMLogonComponent.getComponentName());
        return qmLogonComponent;
    }

    @Override
    public void logInUser(QMAttendee loggedInUser) {
        // Only the attendee id is recorded here; the token and logged-in flag are written by their
        // own setters, for example through setUser.
        setUserAttendeeId(loggedInUser.getAttendeeId());
    }

    @Override
    public void logOut() {

        // The id is read before clearing, so the posted event still carries the id of the user who
        // just left, not the blank value.
        String attendeeId = getUserAttendeeId();

        setUserAttendeeId("");
        setUserLoggedIn(false);
        setUserAuthenticationToken("");
        setUserHasSeenComponentLoginWarningOnMainMenu(false);

        QMEventBus.getInstance().post(
                new QMUserDidLogOutEvent(attendeeId, qmContext.getAppId()));
    }

    @Override
    public QMUser getUser() {
        // A new object is assembled from the stored entries on each call; the login-warning flag
        // is not part of it.
        QMUser user = new QMUser();
        user.attendeeId = getUserAttendeeId();
        user.authenticationToken = getUserAuthenticationToken();
        user.isLoggedIn = getUserLoggedIn();

        return user;
    }

    @Override
    public void setUser(QMUser user) {
        setUserAttendeeId(user.attendeeId);
        setUserAuthenticationToken(user.authenticationToken);
        setUserLoggedIn(user.isLoggedIn);
    }

    @Override
    public String getUserAttendeeId() {
        // A missing entry reads as the empty string, here and in the token getter, which is the
        // same value logOut writes.
        return mSPManager.getStringSharedPreferences(qmContext, k_ATTENDEE_ID, "");
    }

    @Override
    public String getUserAuthenticationToken() {
        return mSPManager.getStringSharedPreferences(qmContext, k_AUTHENTICATION_TOKEN, "");
    }

    @Override
    public boolean getUserLoggedIn() {
        return mSPManager.getBooleanSharedPreferences(qmContext, k_LOGGED_IN, false);
    }

    @Override
    public void setUserLoggedIn(boolean flag) {
        mSPManager.putBooleanSharedPreferences(qmContext, k_LOGGED_IN, flag);

    }

    @Override
    public void setUserAuthenticationToken(String token) {
        mSPManager.putStringSharedPreferences(qmContext, k_AUTHENTICATION_TOKEN, token);
    }

    @Override
    public void setUserHasSeenComponentLoginWarningOnMainMenu(boolean hasSeen) {
        mSPManager.putBooleanSharedPreferences(
                qmContext, k_HAS_SEEN_COMPONENT_LOGIN_PROMPT_ON_MAIN_MENU, hasSeen);
    }

    @Override
    public boolean getUserHasSeenComponentLoginWarningOnMainMenu() {
        return mSPManager.getBooleanSharedPreferences(
                qmContext, k_HAS_SEEN_COMPONENT_LOGIN_PROMPT_ON_MAIN_MENU, false);
    }

    @Override
    public void setUserAttendeeId(String attendeeId) {
        mSPManager.putStringSharedPreferences(qmContext, k_ATTENDEE_ID, attendeeId);
    }

}
