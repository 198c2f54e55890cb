/*
 * Keeps the analytics entries of one event in memory and uploads them in one RPC call. Each report
 * builds an entry map stamped with the current session id, attendee and anonymity, and
 * getSessionId starts a session when none is running. The entry is then appended to the pending
 * list under the instance lock. sendAnalyticsSession takes a snapshot of that list and clears it
 * before posting it with the installation UDID. If the call reports an error or throws a
 * RuntimeException, the snapshot is put back at the front of the list, so the order of entries is
 * kept. The UDID lives in a static field, so every helper in the process shares one id, and it is
 * stored in shared preferences.
 */
package com.dralatix.conference.analytics;

import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.core.QMContext;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Analytics of one event. Entries are kept in memory until sendAnalyticsSession uploads them with
 * the RPC "sendAnalytics" to the event's server: params [UDID, entries], each entry an object
 * {sessionId, attendeeId, anonymous, type ("key" | "description"), component, key, params,
 * description, objectId, timestamp (ms)}; a "key" entry has component, key and params, a
 * "description" entry description, objectId and params. networkManager is field-injected (AnalyticsDaggerModule);
 * until then nothing is uploaded and the entries wait.
 */
public class QMAnalyticsHelperImpl implements QMAnalyticsHelper {

    static final String ANALYTICS_RPC_METHOD_NAME = "sendAnalytics";
    /**
     * Shared-preferences key under which the generated UDID is kept, so it survives restarts of
     * the app.
     */
    static final String k_UDID = "analyticsUDID";

    /**
     * reportAnalyticsByKey tags its entries with the first value and reportAnalyticsByDescription
     * with the second.
     */
    static final String ENTRY_TYPE_KEY = "key";
    static final String ENTRY_TYPE_DESCRIPTION = "description";

    @Inject
    NetworkManagerInterface networkManager;

    private final QMQuickEvent mQMQuickEvent;
    private final QMContext mQMContext;

    /**
     * Null means no session is running. getSessionId, and through it newEntry, start a new session
     * when they find null. The three session fields are read and written under the instance lock.
     */
    private String mSessionId;
    private String mSessionAttendeeId;
    private boolean mSessionAnonymous = true;
    /**
     * Guarded by the instance lock. addEntry appends to it, sendAnalyticsSession drains it, and
     * requeue puts failed entries back at its front.
     */
    private final List<Map<String, Object>> mPendingEntries = new ArrayList<Map<String, Object>>();
    /**
     * Static and guarded by the class lock rather than the instance lock, so the helpers of all
     * events share one id.
     */
    private static String sUDID;

    public QMAnalyticsHelperImpl(QMQuickEvent qmQuickEvent) {
        mQMQuickEvent = qmQuickEvent;
        // Used only as the logging context, and null when no event was given.
        mQMContext = qmQuickEvent != null ? qmQuickEvent.getQMContext() : null;
    }

    @Override
    public synchronized String getSessionId() {
        // Starts a new session on demand. The session is anonymous exactly when no attendee is
        // logged in, because getLoggedInAttendeeId then returns "". Passing true forces a new id.
        if (mSessionId == null) {
            String attendeeId = getLoggedInAttendeeId();
            startSession(TextUtils.isEmpty(attendeeId), attendeeId, true);
        }
        return mSessionId;
    }

    @Override
    public String getUDID() {
        synchronized (QMAnalyticsHelperImpl.class) {
            if (sUDID == null) {
                // Without an application context the id is still generated but not stored, so the
                // next process creates a different one.
                QMSharedPreferenceManager preferences = QMApplication.context != null ? new QMSPManagerImpl(QMApplication.context) : null;
                String udid = preferences != null ? preferences.getStringSharedPreferences(k_UDID, "") : "";
                // An empty stored value means no id has been saved yet; "" is the default the
                // lookup falls back to.
                if (TextUtils.isEmpty(udid)) {
                    udid = UUID.randomUUID().toString();
                    if (preferences != null) {
                        preferences.putStringSharedPreferences(k_UDID, udid);
                    }
                }
                sUDID = udid;
            }
            return sUDID;
        }
    }

    @Override
    public synchronized void startSession(boolean isAnonymous, String attendeeId, boolean startNewSession) {
        // Without startNewSession an existing id is kept and only the attendee and anonymity
        // change, so later entries carry the same sessionId under the new attendee.
        if (startNewSession || mSessionId == null) {
            mSessionId = UUID.randomUUID().toString();
            QL.with(mQMContext, this).d("Analytics session " + mSessionId + " started");
        }
        mSessionAnonymous = isAnonymous;
        // A null attendee is stored as "", so entries never carry null.
        mSessionAttendeeId = attendeeId == null ? "" : attendeeId;
    }

    @Override
    public void reportAnalyticsByKey(String componentName, String key, String... params) {
        Map<String, Object> entry = newEntry(ENTRY_TYPE_KEY);
        entry.put("component", componentName == null ? "" : componentName);
        entry.put("key", key == null ? "" : key);
        // The params are copied into a new list, so later writes to the varargs array don't change
        // the queued entry. An explicit null gives an empty list.
        entry.put("params", params == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(params)));
        addEntry(entry);
    }

    @Override
    public void reportAnalyticsByDescription(String description, String objectId, String... params) {
        Map<String, Object> entry = newEntry(ENTRY_TYPE_DESCRIPTION);
        entry.put("description", description == null ? "" : description);
        entry.put("objectId", objectId == null ? "" : objectId);
        entry.put("params", params == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(params)));
        addEntry(entry);
    }

    @Override
    public synchronized void stopCurrentSession() {
        if (mSessionId != null) {
            QL.with(mQMContext, this).d("Analytics session " + mSessionId + " stopped");
        }
        // Only the id is cleared. The attendee, the anonymity and the pending entries stay until
        // the next startSession or upload.
        mSessionId = null;
    }

    @Override
    public void sendAnalyticsSession() {
        final ArrayList<Map<String, Object>> entries;
        synchronized (this) {
            // With nothing recorded the method returns without building a request. With no network
            // manager the entries stay queued for a later call.
            if (mPendingEntries.isEmpty()) {
                return;
            }
            if (networkManager == null || mQMQuickEvent == null) {
                QL.with(mQMContext, this).w("Analytics not sent: no network manager yet");
                return;
            }
            // The snapshot is taken and the list cleared under the same lock, so entries reported
            // during the upload go into the fresh list and are never sent twice. Example: with 3
            // pending, 3 are sent; if 1 is reported meanwhile and the upload fails, requeue leaves
            // 4, with the old 3 first.
            entries = new ArrayList<Map<String, Object>>(mPendingEntries);
            mPendingEntries.clear();
        }

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = ANALYTICS_RPC_METHOD_NAME;
        requestBody.params = new ArrayList<Object>();
        // getUDID takes the class lock and is called here outside the instance lock.
        requestBody.params.add(getUDID());
        requestBody.params.add(entries);

        NetworkContext networkContext = new NetworkContext();
        networkContext.setAppId(mQMQuickEvent.getAppId());
        // The attendee is read at send time and can differ from the attendeeIds stored in the
        // entries.
        networkContext.attendeeId = getLoggedInAttendeeId();

        try {
            String url = mQMQuickEvent.getRPCUrl(ANALYTICS_RPC_METHOD_NAME);
            // The callback may run later. It captures the final snapshot so it can requeue exactly
            // what was sent.
            networkManager.callRPCMethodName(url, networkContext, requestBody, null, new NetworkCompletionCallback() {
                @Override
                public void done(String data, NetworkManagerException exception) {
                    if (exception != null) {
                        QL.with(mQMContext, QMAnalyticsHelperImpl.this).w("Analytics not sent, kept for the next upload: " + exception.getMessage());
                        requeue(entries);
                    } else {
                        QL.with(mQMContext, QMAnalyticsHelperImpl.this).d("Analytics sent: " + entries.size() + " entries");
                    }
                }
            });
        } catch (RuntimeException e) {
            // A RuntimeException while building the URL or starting the call also puts the
            // snapshot back.
            QL.with(mQMContext, this).e("Analytics not sent", e);
            requeue(entries);
        }
    }

    private synchronized void requeue(List<Map<String, Object>> entries) {
        // Inserting at index 0 keeps the failed, older entries ahead of those reported while the
        // upload was running.
        mPendingEntries.addAll(0, entries);
    }

    private Map<String, Object> newEntry(String type) {
        Map<String, Object> entry = new HashMap<String, Object>();
        synchronized (this) {
            // getSessionId is also synchronized; the lock is reentrant, so the nested call works.
            // Reading all three values under one lock keeps the sessionId, attendeeId and
            // anonymous flag from one consistent session state.
            entry.put("sessionId", getSessionId());
            entry.put("attendeeId", mSessionAttendeeId == null ? "" : mSessionAttendeeId);
            entry.put("anonymous", mSessionAnonymous);
        }
        entry.put("type", type);
        // The timestamp is wall-clock milliseconds at the time of the report, not at the time of
        // the upload.
        entry.put("timestamp", System.currentTimeMillis());
        return entry;
    }

    private synchronized void addEntry(Map<String, Object> entry) {
        mPendingEntries.add(entry);
    }

    /**
     * "" when nobody is logged in to the event (or the event has no user manager yet).
     */
    private String getLoggedInAttendeeId() {
        // Any RuntimeException while reaching the event's user manager yields "", the same as
        // nobody logged in.
        try {
            QMUserManager userManager = mQMQuickEvent != null ? mQMQuickEvent.getQMUserManager() : null;
            if (userManager != null && userManager.getUserLoggedIn()) {
                return userManager.getUserAttendeeId();
            }
        } catch (RuntimeException e) {
            QL.with(mQMContext, this).w("No user manager for analytics: " + e.getMessage());
        }
        return "";
    }
}
