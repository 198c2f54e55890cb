/*
 * Builds the container's catalogue requests, sends them through the injected network manager and
 * turns each JSON reply into QMSnapEvent rows, handing the outcome to the caller's QMCallback. The
 * three RPC calls share one pattern: a QPJsonRequestBody carrying the container's app id, posted
 * to the URL the container event gives for that method, with a fresh network context from
 * getNetworkContext. The QR path instead downloads the address into a temporary cache file, reads
 * it back and parses it like the synopsis reply. Every parsed event goes through toSnapEvent,
 * which reuses the stored row for a known app id, and a full catalogue fetch also inactivates
 * stored rows the server no longer lists.
 */
package com.dralatix.core.conference.container.service;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * The container's catalogue calls. Every event arrives as a JSON object with the fields appId,
 * name, description, location, thumbnailUrl, startDate, endDate, status, platforms, locales and
 * languages. The RPCs (params in order):
 * <ul>
 * <li>getSnapEvents [containerAppId, [appId, …], "android"] → {"events": [event, …]}; an empty
 * list of app ids asks for every event of the container</li>
 * <li>getSnapEventSynopsis [containerAppId, key] → {"event": event}</li>
 * <li>verifySnapEventPwd [appId, password, containerAppId] → {"valid": true|false}</li>
 * </ul>
 * The address read from a QR code is fetched with GET and answers {"event": event}. A result is
 * the catalogue row of the event filled with the new values, not yet saved.
 */
public class ContainerNetworkHelperImpl implements ContainerNetworkHelper {

    /**
     * Each name is used both as the request's method and as the key given to getRPCUrl, so the URL
     * and the body always name the same call.
     */
    static final String GET_EVENTS_RPC_METHOD_NAME = "getSnapEvents";
    static final String GET_EVENT_SYNOPSIS_RPC_METHOD_NAME = "getSnapEventSynopsis";
    static final String VERIFY_EVENT_PASSWORD_RPC_METHOD_NAME = "verifySnapEventPwd";
    static final String PLATFORM = "android";

    /**
     * Set by injection after construction; every request method dereferences it, so the helper
     * must be injected before its first call.
     */
    @Inject
    NetworkManagerInterface networkManager;

    private final QMQuickEvent mContainerQuickEvent;
    private final SnapEventDAO mSnapEventDAO;
    /**
     * Taken once from the container event in the constructor; it is used only to tag log lines.
     */
    private final QMContext mQMContext;

    public ContainerNetworkHelperImpl(QMQuickEvent containerQuickEvent, SnapEventDAO snapEventDAO) {
        mContainerQuickEvent = containerQuickEvent;
        mSnapEventDAO = snapEventDAO;
        mQMContext = containerQuickEvent.getQMContext();
    }

    @Override
    public void getEvents(final QMCallback<ArrayList<QMSnapEvent>> callback, final String... appIds) {
        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = GET_EVENTS_RPC_METHOD_NAME;
        requestBody.params = new ArrayList<Object>();
        requestBody.params.add(mContainerQuickEvent.getAppId());
        // A null varargs array and an empty one both send an empty list, which asks for the whole
        // catalogue.
        requestBody.params.add(appIds == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(appIds)));
        requestBody.params.add(PLATFORM);

        networkManager.callRPCMethodName(mContainerQuickEvent.getRPCUrl(GET_EVENTS_RPC_METHOD_NAME), getNetworkContext(), requestBody, null,
                new NetworkCompletionBaseCallback() {
                    @Override
                    public void done(String result, NetworkManagerException networkManagerException) {
                        // super.done runs first on every path, before the caller's callback.
                        super.done(result, networkManagerException);
                        if (networkManagerException != null) {
                            callback.done(null, networkManagerException);
                            return;
                        }
                        ArrayList<QMSnapEvent> events;
                        try {
                            // A reply without an "events" array throws here and is reported like
                            // any other parse failure, with a null list.
                            JSONArray eventsJSON = new JSONObject(result).getJSONArray("events");
                            events = new ArrayList<QMSnapEvent>();
                            for (int i = 0; i < eventsJSON.length(); i++) {
                                QMSnapEvent event = toSnapEvent(eventsJSON.getJSONObject(i));
                                // Entries without an app id come back null from toSnapEvent and
                                // are dropped, so the list may be shorter than the JSON array;
                                // e.g. 3 entries with one lacking appId give a list of 2.
                                if (event != null) {
                                    events.add(event);
                                }
                            }
                        } catch (Exception e) {
                            QL.with(mQMContext, this).e("Could not read the events of the container.", e);
                            callback.done(null, e);
                            return;
                        }
                        // Only a request for the whole catalogue shows which events are gone; with
                        // explicit app ids the reply lists just those, and pruning would
                        // inactivate every other stored event. Pruning runs before the callback,
                        // so the caller sees the store already changed.
                        if (appIds == null || appIds.length == 0) {
                            removeEventsNotListed(events);
                        }
                        callback.done(events, null);
                    }
                });
    }

    /**
     * Unlike getEvents, this path neither logs a network error nor prunes; parsing goes through
     * deliverEvent.
     */
    @Override
    public void getEventSynopsis(final QMCallback<QMSnapEvent> callback, String key) {
        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = GET_EVENT_SYNOPSIS_RPC_METHOD_NAME;
        requestBody.params = new ArrayList<Object>();
        requestBody.params.add(mContainerQuickEvent.getAppId());
        requestBody.params.add(key);

        networkManager.callRPCMethodName(mContainerQuickEvent.getRPCUrl(GET_EVENT_SYNOPSIS_RPC_METHOD_NAME), getNetworkContext(), requestBody, null,
                new NetworkCompletionBaseCallback() {
                    @Override
                    public void done(String result, NetworkManagerException networkManagerException) {
                        super.done(result, networkManagerException);
                        if (networkManagerException != null) {
                            callback.done(null, networkManagerException);
                        } else {
                            deliverEvent(result, callback);
                        }
                    }
                });
    }

    @Override
    public void getEventInfo(final QMCallback<QMSnapEvent> callback, String url) {
        final File infoFile;
        try {
            // A unique file in the app cache, so concurrent QR lookups do not write to the same
            // file; if it cannot be created the error is reported at once and no request is made.
            infoFile = File.createTempFile("eventInfo", ".json", QMApplication.context.getCacheDir());
        } catch (Exception e) {
            callback.done(null, e);
            return;
        }
        // The answer is read back from the temporary file below, not taken from the callback's
        // result string.
        networkManager.downloadFileAtUrl(url, infoFile.getAbsolutePath(), getNetworkContext(),
                new NetworkCompletionBaseCallback() {
                    @Override
                    public void done(String result, NetworkManagerException networkManagerException) {
                        super.done(result, networkManagerException);
                        if (networkManagerException != null) {
                            // The file is removed on every path: here on a network error, and in
                            // the finally below after reading.
                            infoFile.delete();
                            callback.done(null, networkManagerException);
                            return;
                        }
                        String content;
                        try {
                            content = readFile(infoFile);
                        } catch (Exception e) {
                            callback.done(null, e);
                            return;
                        } finally {
                            infoFile.delete();
                        }
                        // Runs after the finally, so the file is already deleted; the content is
                        // held in memory by then.
                        deliverEvent(content, callback);
                    }
                }, null);
    }

    /**
     * A wrong password is reported as an exception; the Boolean is true only on success.
     */
    @Override
    public void verifyEventPassword(final QMCallback<Boolean> callback, String appId, String password) {
        // Unlike the other RPCs, the container app id goes last, after the event's app id and the
        // password.
        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = VERIFY_EVENT_PASSWORD_RPC_METHOD_NAME;
        requestBody.params = new ArrayList<Object>();
        requestBody.params.add(appId);
        requestBody.params.add(password);
        requestBody.params.add(mContainerQuickEvent.getAppId());

        networkManager.callRPCMethodName(mContainerQuickEvent.getRPCUrl(VERIFY_EVENT_PASSWORD_RPC_METHOD_NAME), getNetworkContext(), requestBody, null,
                new NetworkCompletionBaseCallback() {
                    @Override
                    public void done(String result, NetworkManagerException networkManagerException) {
                        super.done(result, networkManagerException);
                        if (networkManagerException != null) {
                            // Every failure, whether network, parse or wrong password, reports
                            // false with a non-null exception, so callers can test the exception
                            // alone.
                            callback.done(false, networkManagerException);
                            return;
                        }
                        boolean isValid;
                        try {
                            // A reply without a "valid" field counts as a wrong password.
                            isValid = new JSONObject(result).optBoolean("valid", false);
                        } catch (Exception e) {
                            callback.done(false, e);
                            return;
                        }
                        if (isValid) {
                            callback.done(true, null);
                        } else {
                            callback.done(false, new IllegalArgumentException("The password does not unlock the event."));
                        }
                    }
                });
    }

    /**
     * Shared by the synopsis and QR paths, whose replies both wrap the event in "event". An event
     * JSON without an app id is delivered as a null event with a null exception.
     */
    private void deliverEvent(String result, QMCallback<QMSnapEvent> callback) {
        QMSnapEvent event;
        try {
            event = toSnapEvent(new JSONObject(result).getJSONObject("event"));
        } catch (Exception e) {
            QL.with(mQMContext, this).e("Could not read the event.", e);
            callback.done(null, e);
            return;
        }
        callback.done(event, null);
    }

    /**
     * The catalogue row of the event (new when unknown) with the values of the JSON; null when
     * the JSON names no app id.
     */
    QMSnapEvent toSnapEvent(JSONObject eventJSON) {
        // The default keeps a missing field from throwing; a missing or empty app id then ends in
        // null.
        String appId = eventJSON.optString(QMSnapEvent.AppId, "");
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        // init gives the stored row for this app id, or a new one; setWithJSONObject overwrites
        // its fields and nothing is saved here.
        QMSnapEvent event = mSnapEventDAO.init(appId);
        event.setWithJSONObject(eventJSON);
        return event;
    }

    /**
     * The complete catalogue was received: events it no longer lists are removed.
     */
    private void removeEventsNotListed(ArrayList<QMSnapEvent> listedEvents) {
        // A set, so each stored row is checked against the listing in constant time.
        Set<String> listedAppIds = new HashSet<String>();
        for (QMSnapEvent event : listedEvents) {
            listedAppIds.add(event.getAppId());
        }
        Cursor cursor = null;
        try {
            cursor = mSnapEventDAO.getListingData();
            for (int i = 0; i < cursor.getCount(); i++) {
                QMSnapEvent storedEvent = mSnapEventDAO.init(cursor, i);
                if (!listedAppIds.contains(storedEvent.getAppId())) {
                    // A row missing from the listing is inactivated, not deleted; e.g. stored a,
                    // b, c with listing a, c inactivates only b.
                    storedEvent.inActivate();
                }
                // Called on every stored row, listed or not.
                storedEvent.invalidate();
            }
        } catch (RuntimeException e) {
            // A failure while pruning is only logged; the fetched list is still delivered as a
            // success.
            QL.with(mQMContext, this).w("Could not remove events the catalogue no longer lists.", e);
        } finally {
            // The cursor is closed even when reading a row fails.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A new context per request, so no call shares it with another; it carries the container's app
     * id but no attendee id, and caching is off.
     */
    private NetworkContext getNetworkContext() {
        NetworkContext networkContext = new NetworkContext();
        networkContext.setAppId(mContainerQuickEvent.getAppId());
        networkContext.callbackKey = "";
        networkContext.cacheRequired = false;
        return networkContext;
    }

    private static String readFile(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the file's length at the time of reading.
            byte[] buffer = new byte[(int) file.length()];
            int offset = 0;
            while (offset < buffer.length) {
                int read = in.read(buffer, offset, buffer.length - offset);
                // End of stream before the buffer is full stops the loop; only the offset bytes
                // actually read are decoded.
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            return new String(buffer, 0, offset, "UTF-8");
        } finally {
            in.close();
        }
    }
}
