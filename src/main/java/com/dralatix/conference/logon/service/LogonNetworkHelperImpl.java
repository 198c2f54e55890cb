/*
 * Sends log-on and forgot-password requests as JSON RPC calls through an injected network manager
 * and turns each reply into a boolean result. For a log-on reply that has an attendee, it builds
 * and saves the attendee record, stores any token on the user manager, restarts analytics for that
 * attendee and sets the user's logged-in flag. The networkManager field is set by injection after
 * construction, so requests must come after that. Both request methods share getLogOnCallback, so
 * a forgot-password reply is judged by the same error and attendee rules.
 */
package com.dralatix.conference.logon.service;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.events.UnknownTableColumnEvent;
import com.dralatix.core.database.UnknownTableColumnException;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.events.QMInvalidStateEvent;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;
import java.util.Iterator;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class LogonNetworkHelperImpl implements LogonNetworkHelper{

    private static final String FORGET_PWD_RPC_METHOD_NAME = "forgetPassword";
    private static final String LOGIN_RPC_METHOD_NAME = "login";

    /**
     * Filled by the injector, not by the constructor; null until inject runs.
     */
    @Inject
    NetworkManagerInterface networkManager;

    private Context mContext;

    private QMQuickEvent mQMQuickEvent;
    private QMUserManager mUserManager;
    private QMAttendeesComponent mQPAttendeesComponent;
    private AttendeeDAO mAttendeeDAO;

    QMContext mQMContext;

    public LogonNetworkHelperImpl(QMQuickEvent qmQuickEvent, Context context) {
        this.mContext = context;
        mQMQuickEvent = qmQuickEvent;
        mQMContext = qmQuickEvent.getQMContext();
        mUserManager = qmQuickEvent.getQMUserManager();
        // If no component is registered under this name, get returns null and the next line throws
        // NullPointerException.
        mQPAttendeesComponent = (QMAttendeesComponent)mQMQuickEvent.getQMComponentsByName()
                .get(QMAttendeesComponent.getComponentName());
        mAttendeeDAO = mQPAttendeesComponent.getQPAttendeeDAO();
    }

    @Override
    public void logOn(final QMCallback<Boolean> completionCallback, String userName, String pwd, Boolean getUserInfo, QMCallback<Integer> progressCallback) {

        NetworkCompletionCallback networkCompletionCallback = getLogOnCallback(completionCallback);

        String url = mQMQuickEvent.getRPCUrl(LOGIN_RPC_METHOD_NAME);

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        QMAnalyticsHelper analyticsHelper = mQMQuickEvent.getQMAnalyticsHelper();

        requestBody.method = LOGIN_RPC_METHOD_NAME;
        // Parameters are sent by position: user name, password, user-info flag, analytics session
        // id, then device id.
        requestBody.params = new ArrayList();
        requestBody.params.add(userName);
        requestBody.params.add(pwd);
        requestBody.params.add(getUserInfo);
        requestBody.params.add(analyticsHelper.getSessionId());
        requestBody.params.add(analyticsHelper.getUDID());

        networkManager.callRPCMethodName(url, getCurrentContext(), requestBody, null, networkCompletionCallback);
    }

    @Override
    public void forgetPassword(final QMCallback<Boolean> completionCallback, String email, QMCallback<Integer> progressCallback) {

        // Uses the log-on reply handling, so a reply with no non-null "error" counts as success.
        NetworkCompletionCallback networkCompletionCallback = getLogOnCallback(completionCallback);

        String url = mQMQuickEvent.getRPCUrl(FORGET_PWD_RPC_METHOD_NAME);

        QPJsonRequestBody requestBody = new QPJsonRequestBody();

        requestBody.method = FORGET_PWD_RPC_METHOD_NAME;
        requestBody.params = new ArrayList();
        requestBody.params.add(email);

        networkManager.callRPCMethodName(url, getCurrentContext(), requestBody, null, networkCompletionCallback);
    }

    public NetworkCompletionCallback getLogOnCallback(final QMCallback<Boolean> callback) {

        return new NetworkCompletionBaseCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException) {
                super.done(result, networkManagerException);
                // Transport failure is reported as false with the exception, and the body is not
                // parsed.
                if (networkManagerException != null) {
                    if(callback != null){
                        callback.done(false, networkManagerException);
                    }
                } else {
                    // Starts true, so a reply with neither a non-null "error" nor an "attendee"
                    // key succeeds: {"error":null} gives true, {"error":"x"} gives false.
                    boolean logOnSuccessful = true;
                    JSONObject response;
                    try {
                        response = new JSONObject(result);
                        if (response.has("error") && !response.isNull("error")) {
                            logOnSuccessful = false;
                        } else if (response.has("attendee")) {
                            logOnSuccessful = parseLogOnResponses(response);

                        }
                    } catch (Exception e) {
                        QL.with(mQMContext, this).e("Error parsing success response for log on ", e);
                        logOnSuccessful = false;
                    }

                    if (callback != null) {
                        // The exception argument is null here even on failure; only transport
                        // errors pass one.
                        callback.done(logOnSuccessful, null);
                    }
                }
            }
        };
    }

    private NetworkContext getCurrentContext(){
        // A new context is built for each call, with the app id set, an empty callback key and
        // caching turned off.
        NetworkContext currentContext = new NetworkContext();
        currentContext.setAppId(mQMQuickEvent.getAppId());
        currentContext.callbackKey = "";
        currentContext.cacheRequired = false;

        return currentContext;
    }

    /**
     * Reads only the "attendee" and "token" keys and ignores the rest. Their order does not
     * matter, because the attendee is saved only after the loop.
     */
    protected boolean parseLogOnResponses(JSONObject response) throws JSONException {
        boolean isLoginSuccess = true;

        Iterator<?> keys = response.keys();
        QMAttendee qmAttendee = null;
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (key.equals("attendee")) {
                JSONObject obj = response.getJSONObject(key);
                try {
                    // An UnknownTableColumnException marks the log-on as failed and posts an
                    // invalid-state event, but a "token" key is still stored.
                    qmAttendee = mAttendeeDAO.init(obj);

                } catch (UnknownTableColumnException e) {
                    isLoginSuccess = false;
                    QMInvalidStateEvent event = new UnknownTableColumnEvent(mQMContext, e.getMessage());
                    QMEventBus.getInstance().post(event);
                }
            }else if (key.equals("token")) {
                Object object = response.get(key);
                // toString turns a numeric token into its decimal text.
                String token = object.toString();
                //associate the token with the userManager
                mUserManager.setUserAuthenticationToken(token);
            }

        }

        // A failed save is only logged; the attendee is still logged in below.
        if (qmAttendee != null) {
            try {
                qmAttendee.save();
            } catch (Exception e) {
                QL.with(mQMContext, this).w("Could not save the logged in Attendee");
            }
            String attendeeId = qmAttendee.getAttendeeId();
            if(!TextUtils.isEmpty(attendeeId)) {
                QMAnalyticsHelper analyticsHelper = mQMQuickEvent.getQMAnalyticsHelper();
                // The current analytics session is sent before a new one is started for this
                // attendee; both steps are skipped when the attendee id is empty.
                analyticsHelper.sendAnalyticsSession();
                analyticsHelper.startSession(false, attendeeId , true);
            }
            mUserManager.logInUser(qmAttendee);
        }
        // Also runs when the attendee could not be built, and then records the user as not logged
        // in.
        mUserManager.setUserLoggedIn(isLoginSuccess);
        return isLoginSuccess;
    }

    /**
     * mQMContext, mUserManager and mAttendeeDAO were taken from the old event in the constructor
     * and are not updated here.
     */
    protected void setQMQuickEvent(QMQuickEvent qmQuickEvent) {
        mQMQuickEvent = qmQuickEvent;
    }

    /**
     * Replaces the manager that receives the token, the logged-in attendee and the logged-in flag.
     */
    public void setUserManager(QMUserManager qmUserManager) {
        mUserManager = qmUserManager;
    }
}
