/*
 * Sends My Profile changes to the event server and uploads or removes the profile photo. The three
 * RPC operations go through call, which builds a JSON-RPC body with the user's authentication
 * token first and the given parameters after it. It posts that body to the RPC URL for the method
 * and reports success as "no exception came back". The photo upload is a multipart form request
 * instead; its reply is parsed for the new image URL, and it is the only operation here that
 * reports progress. Every request gets a fresh NetworkContext for the current app and attendee,
 * and the injected networkManager must be set before any request method runs.
 */
package com.dralatix.conference.settings.service;

import android.content.Context;

import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.core.QMContext;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.NetworkManagerMultipartFormMetadata;
import com.dralatix.core.networking.NetworkProgressCallback;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * My Profile over the event RPC server (params[0] is the authentication token):
 * saveMyProfile [token, {firstName, lastName, title, company, email, phone, website, bio,
 * allowEmail, allowPhone, allowMessage}] returns any success result (error "ALERT_EMAIL_IN_USE"
 * when the e-mail belongs to another attendee); saveSettings [token, {allowEmail, allowPhone,
 * allowMessage}] likewise; removeMyProfilePhoto [token] clears the three image URLs.
 * The photo is a multipart POST to the configured upload URL: file field "media" (media.jpg,
 * image/jpeg) plus "authenticationToken" and "attendeeId"; the JSON reply names the new image
 * under "url".
 */
public class SettingsNetworkHelperImpl implements SettingsNetworkHelper {

    /**
     * Each name is both the body's method field and the key that getRPCUrl uses to pick the
     * endpoint.
     */
    static final String SAVE_MY_PROFILE_RPC_METHOD_NAME = "saveMyProfile";
    static final String SAVE_SETTINGS_RPC_METHOD_NAME = "saveSettings";
    static final String REMOVE_PHOTO_RPC_METHOD_NAME = "removeMyProfilePhoto";
    static final String JSON_KEY_URL = "url";

    private QMQuickEvent mQMQuickEvent;
    private QMContext mQMContext;
    private QMUserManager mUserManager;
    private AttendeeDAO mAttendeeDAO;

    /**
     * The constructor does not set this field; it is filled by injection, and every request method
     * dereferences it.
     */
    @Inject
    NetworkManagerInterface networkManager;

    public SettingsNetworkHelperImpl(QMQuickEvent qmQuickEvent, QMUserManager userManager, AttendeeDAO attendeeDAO) {
        mQMQuickEvent = qmQuickEvent;
        mQMContext = qmQuickEvent.getQMContext();
        mUserManager = userManager;
        mAttendeeDAO = attendeeDAO;
    }

    /**
     * A new context is built per request, so a change of the signed-in attendee is picked up on
     * the next call. The callback key is empty and the request is marked as not needing a cache.
     */
    private NetworkContext getCurrentContext() {
        NetworkContext currentContext = new NetworkContext();
        currentContext.setAppId(mQMQuickEvent.getAppId());
        currentContext.attendeeId = mUserManager.getUserAttendeeId();
        currentContext.callbackKey = "";
        currentContext.cacheRequired = false;
        return currentContext;
    }

    /**
     * The parameter order is positional: the token is always params[0] and the varargs follow in
     * order. For example, saveSettings produces [token, {allowEmail:"1", allowPhone:"0",
     * allowMessage:"1"}]. The result string is ignored, and a null callback is allowed.
     */
    private void call(String method, final QMCallback<Boolean> callback, Object... params) {
        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = method;
        requestBody.params = new ArrayList<Object>();
        requestBody.params.add(mUserManager.getUserAuthenticationToken());
        for (Object param : params) {
            requestBody.params.add(param);
        }
        networkManager.callRPCMethodName(mQMQuickEvent.getRPCUrl(method), getCurrentContext(), requestBody, null,
                new NetworkCompletionCallback() {
                    @Override
                    public void done(String result, NetworkManagerException networkManagerException) {
                        if (callback != null) {
                            // Success is reported as done(true, null); a failure is reported as
                            // done(false, exception).
                            callback.done(networkManagerException == null, networkManagerException);
                        }
                    }
                });
    }

    @Deprecated
    @Override
    public void saveSettings(QMCallback<Boolean> completionCallback, int displayEmail, int displayPhone, int displayMessages,
                             QMCallback<Integer> progressCallback) {
        // The int flags become strings by concatenation, so 1 becomes "1" and 0 becomes "0",
        // matching the "1"/"0" form that saveMyProfile uses.
        Map<String, String> settings = new HashMap<String, String>();
        settings.put(QMAttendee.AllowEmail, "" + displayEmail);
        settings.put(QMAttendee.AllowPhone, "" + displayPhone);
        settings.put(QMAttendee.AllowMessage, "" + displayMessages);
        call(SAVE_SETTINGS_RPC_METHOD_NAME, completionCallback, settings);
    }

    @Override
    public void saveMyProfile(QMCallback<Boolean> completionCallback, Map<String, String> myProfileInfo, QMCallback<Integer> progressCallback) {
        // The caller's map is copied into a new HashMap, so changes the caller makes after this
        // call do not alter the body that is sent.
        call(SAVE_MY_PROFILE_RPC_METHOD_NAME, completionCallback, new HashMap<String, String>(myProfileInfo));
    }

    @Override
    public void uploadMyProfilePhoto(final QMCallback<String> completionCallback, Context context, String uploadUrl, byte[] imageData,
                                     Map<String, String> args, final QMCallback<Integer> progressCallback) {
        NetworkManagerMultipartFormMetadata metadata = new NetworkManagerMultipartFormMetadata();
        metadata.setFileFieldName("media");
        metadata.setFileName("media.jpg");
        metadata.setFileMimeType("image/jpeg");
        // The metadata's own extra-params map is filled in place. The entries in args are added
        // after the token and attendeeId, so an args entry with either of those keys replaces
        // them.
        Map<String, String> extraParams = metadata.getExtraParams();
        extraParams.put("authenticationToken", mUserManager.getUserAuthenticationToken());
        extraParams.put("attendeeId", mUserManager.getUserAttendeeId());
        if (args != null) {
            extraParams.putAll(args);
        }
        networkManager.multipartFormRequest(uploadUrl, getCurrentContext(), imageData, metadata,
                new NetworkCompletionCallback() {
                    @Override
                    public void done(String result, NetworkManagerException networkManagerException) {
                        // The exception is widened to Exception so that a failure to parse the
                        // reply reaches the caller through the same callback as a network error.
                        Exception potentialException = networkManagerException;
                        String url = null;
                        if (potentialException == null) {
                            try {
                                // Any parse failure leaves url as null and passes the exception
                                // on. This covers a reply that is not JSON, or one without a "url"
                                // string.
                                url = new JSONObject(result).getString(JSON_KEY_URL);
                            } catch (Exception e) {
                                potentialException = e;
                                QL.with(mQMContext, this).e("Error parsing profile photo upload response " + result, e);
                            }
                        }
                        if (completionCallback != null) {
                            completionCallback.done(url, potentialException);
                        }
                    }
                },
                new NetworkProgressCallback() {
                    @Override
                    public void processing(int progress) {
                        if (progressCallback != null) {
                            progressCallback.done(progress, null);
                        }
                    }

                    @Override
                    public void finishedProcessing() {
                        // Reports 100 at the end, so the progress shown reaches full even if the
                        // last processing value was lower.
                        if (progressCallback != null) {
                            progressCallback.done(100, null);
                        }
                    }
                });
    }

    @Override
    public void removeMyProfilePhoto(QMCallback<Boolean> completionCallback, QMCallback<Integer> progressCallback) {
        // Only the token is sent; no other parameters follow it.
        call(REMOVE_PHOTO_RPC_METHOD_NAME, completionCallback);
    }
}
