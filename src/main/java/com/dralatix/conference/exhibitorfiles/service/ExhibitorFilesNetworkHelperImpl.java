/*
 * Sends the two exhibitor-file RPCs and turns their JSON replies into stored unlock records. Each
 * public method builds a QPJsonRequestBody whose params are the auth token, the exhibitor id and a
 * third value (the last sync time or the PIN). It pairs that body with a fresh NetworkContext for
 * the current attendee and hands a completion callback to the injected network manager. Both
 * callbacks store records through insertUnlockRecords, which feeds each record to the exhibitor
 * document DAO. Only the sync callback also moves the last-server-update time forward, keyed by
 * attendee, update type and exhibitor.
 */
package com.dralatix.conference.exhibitorfiles.service;

import android.content.Context;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.exhibitorfiles.dao.ExhibitorDocumentDAO;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.dao.LastServerUpdateDAO;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Exhibitor file requests to the event server.
 * <pre>
 * getUnlockedExhibitorFiles [authToken, exhibitorId, lastServerUpdate]
 *   → {"exhibitorFiles": [unlock record...], "vintageTimestamp": "&lt;seconds&gt;"}
 * unlockExhibitorFiles      [authToken, exhibitorId, pin]
 *   → {"exhibitorFiles": [unlock record...]}, or the error "ALERT_DUPLICATE_EXHIBITOR_FILE_MESSAGE"
 *     (code used already) / "ALERT_INVALID_CODE" (no file for the code)
 * unlock record: {"documentId", "exhibitorFileLogId", "requesterIdentifier" (attendeeId), "qmActive"}
 * </pre>
 */
public class ExhibitorFilesNetworkHelperImpl implements ExhibitorFilesNetworkHelper {

    private static final String GET_UNLOCKED_RPC_METHOD_NAME = "getUnlockedExhibitorFiles";
    private static final String UNLOCK_RPC_METHOD_NAME = "unlockExhibitorFiles";
    static final String JSON_KEY_VINTAGE_TIMESTAMP = "vintageTimestamp";
    private static final String JSONResponseArrayName = "exhibitorFiles";

    QMContext mQMContext;
    private QMQuickEvent mQMQuickEvent;
    private QMUserManager mUserManager;
    private ExhibitorDocumentDAO mExhibitorDocumentDAO;
    private LastServerUpdateDAO mLastServerUpdateDAO;
    /**
     * This is the second part of the last-server-update key. The read in getUnlockedDocuments and
     * the write in updateVintageTime use the same value, so the next sync sends what the last one
     * stored.
     */
    private String lastServerUpdateType;
    @Inject
    NetworkManagerInterface networkManager;

    /**
     * networkManager is filled by injection and must be set before any request is made.
     */
    public ExhibitorFilesNetworkHelperImpl(QMQuickEvent qmQuickEvent, ExhibitorDocumentDAO exhibitorDocumentDAO, LastServerUpdateDAO lastServerUpdateDAO, String lastServerUpdateType) {
        mQMQuickEvent = qmQuickEvent;
        mQMContext = qmQuickEvent.getQMContext();
        mUserManager = qmQuickEvent.getQMUserManager();
        mExhibitorDocumentDAO = exhibitorDocumentDAO;
        mLastServerUpdateDAO = lastServerUpdateDAO;
        this.lastServerUpdateType = lastServerUpdateType;
    }

    @Override
    public void getUnlockedDocuments(Context context, String exhibitorId, QMCallback<Boolean> callback) {
        String url = mQMQuickEvent.getRPCUrl(GET_UNLOCKED_RPC_METHOD_NAME);
        // The time is read with the same attendee, type and exhibitor key that updateVintageTime
        // writes, so each sync asks only for records changed since the previous stored time.
        long timeStamp = mLastServerUpdateDAO.getLastServerUpdate(mUserManager.getUserAttendeeId(), lastServerUpdateType, exhibitorId);

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = GET_UNLOCKED_RPC_METHOD_NAME;
        requestBody.params = new ArrayList<>();
        requestBody.params.add(mUserManager.getUserAuthenticationToken());
        requestBody.params.add(exhibitorId);
        // The long is sent as its decimal string; for example, 1500000000 becomes "1500000000".
        requestBody.params.add("" + timeStamp);

        // The completion callback captures exhibitorId, so the stored records and the new
        // timestamp are filed under the exhibitor that was asked for.
        networkManager.callRPCMethodName(url, getCurrentContext(), requestBody, null, getUnlockedDocumentsCallback(exhibitorId, callback));
    }

    @Override
    public void unlockDocuments(Context context, String pin, String exhibitorId, QMCallback<Boolean> callback) {
        String url = mQMQuickEvent.getRPCUrl(UNLOCK_RPC_METHOD_NAME);

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = UNLOCK_RPC_METHOD_NAME;
        requestBody.params = new ArrayList<>();
        requestBody.params.add(mUserManager.getUserAuthenticationToken());
        requestBody.params.add(exhibitorId);
        // The PIN is sent as given. The server decides whether it matches and answers with an
        // L-key error for a code that was already used or is unknown.
        requestBody.params.add(pin);

        networkManager.callRPCMethodName(url, getCurrentContext(), requestBody, null, getUnlockDocumentsCallback(exhibitorId, callback));
    }

    private NetworkContext getCurrentContext() {
        // A new context is built for each request, so it picks up the attendee logged in at call
        // time; caching is not required for these calls.
        NetworkContext currentContext = new NetworkContext();
        currentContext.setAppId(mQMQuickEvent.getAppId());
        currentContext.attendeeId = mUserManager.getUserAttendeeId();
        currentContext.callbackKey = "";
        currentContext.cacheRequired = false;
        return currentContext;
    }

    /**
     * A network error reports (false, error). Otherwise the records are stored and the
     * timestamp advances only when every record was stored; a parse failure reports (false, e).
     */
    protected NetworkCompletionCallback getUnlockedDocumentsCallback(final String exhibitorId, final QMCallback<Boolean> callback) {
        return new NetworkCompletionCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException) {
                if (networkManagerException != null) {
                    if (callback != null) {
                        callback.done(false, networkManagerException);
                    }
                    return;
                }
                // This is set only when parsing, storing or reading the timestamp throws. A reply
                // without the exhibitorFiles array counts as success and leaves the timestamp
                // untouched.
                Exception failure = null;
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.has(JSONResponseArrayName)) {
                        insertUnlockRecords(response.getJSONArray(JSONResponseArrayName), exhibitorId);
                        if (response.has(JSON_KEY_VINTAGE_TIMESTAMP)) {
                            // If a record throws, the old timestamp stays, and the next sync asks
                            // for the same records again.
                            updateVintageTime(response, exhibitorId);
                        }
                    }
                } catch (Exception e) {
                    // Catching Exception also covers a NumberFormatException from
                    // updateVintageTime. In that case the records are already stored, but the
                    // callback still reports false.
                    failure = e;
                    QL.with(mQMContext, this).e("Error parsing the unlocked exhibitor files response", e);
                }
                if (callback != null) {
                    callback.done(failure == null, failure);
                }
            }
        };
    }

    /**
     * A server error is passed on as is; its message names the L key of the failure. On success
     * the callback gets true when every returned file had been unlocked already.
     */
    protected NetworkCompletionCallback getUnlockDocumentsCallback(final String exhibitorId, final QMCallback<Boolean> callback) {
        return new NetworkCompletionCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException) {
                if (networkManagerException != null) {
                    if (callback != null) {
                        callback.done(false, networkManagerException);
                    }
                    return;
                }
                // This stays false when the reply has no exhibitorFiles array or the array is
                // empty, so such a reply reports the files as not unlocked before.
                boolean isDuplicate = false;
                Exception failure = null;
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.has(JSONResponseArrayName)) {
                        isDuplicate = insertUnlockRecords(response.getJSONArray(JSONResponseArrayName), exhibitorId);
                    }
                } catch (JSONException e) {
                    // The parse error is wrapped in a NetworkManagerException, so callers get the
                    // same error type as they get from the network layer.
                    failure = new NetworkManagerException(e.getMessage());
                    QL.with(mQMContext, this).e("Error parsing the unlock exhibitor files response", e);
                }
                if (callback != null) {
                    // After a parse failure, isDuplicate is still false, because an exception
                    // inside insertUnlockRecords stops the assignment from completing.
                    callback.done(isDuplicate, failure);
                }
            }
        };
    }

    /**
     * Stores every record; returns true when there were records and all of them had been
     * unlocked before.
     */
    protected boolean insertUnlockRecords(JSONArray records, String exhibitorId) throws JSONException {
        // Starting from records.length() > 0 makes an empty array return false instead of a
        // vacuous true.
        boolean allUnlockedBefore = records.length() > 0;
        for (int i = 0; i < records.length(); i++) {
            // The DAO call is outside the &&, so every record is stored even after one that was
            // new. For example, results true, false, true give false, and true, true give true.
            boolean unlockedBefore = mExhibitorDocumentDAO.insertScannedDocumentFromJSON(records.getJSONObject(i), exhibitorId);
            allUnlockedBefore = allUnlockedBefore && unlockedBefore;
        }
        return allUnlockedBefore;
    }

    protected void updateVintageTime(JSONObject response, String exhibitorId) throws JSONException {
        // The server sends the timestamp as a string, so it is parsed here. A non-numeric value
        // throws NumberFormatException, not JSONException.
        long vintageTimeStamp = Long.parseLong(response.getString(JSON_KEY_VINTAGE_TIMESTAMP));
        mLastServerUpdateDAO.setLastServerUpdate(mUserManager.getUserAttendeeId(), lastServerUpdateType, exhibitorId, vintageTimeStamp);
    }
}
