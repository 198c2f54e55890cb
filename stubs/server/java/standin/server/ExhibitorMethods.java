// Stand-in for the event platform's backend: the RPC methods of one feature area.
// Exhibitor files: the PIN-locked documents of an exhibitor (Documents with securityType 1 and a
// pinCode, linked by ExhibitorDocumentLinks) that an attendee unlocked. Each unlock is kept in the
// "exhibitorFiles" record {appId, exhibitorId, documentId, attendeeId, exhibitorFileLogId}.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ExhibitorMethods {

    private ExhibitorMethods() {
    }

    static void register(RpcMethods methods, EventStore store) {
        methods.register("getUnlockedExhibitorFiles", call -> getUnlockedFiles(store, call));
        methods.register("unlockExhibitorFiles", call -> unlockFiles(store, call));
    }

    /** [token, exhibitorId, lastServerUpdate] → {exhibitorFiles: [log], vintageTimestamp}: the attendee's unlocks of the exhibitor's files. */
    private static JsonElement getUnlockedFiles(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        if (call.session == null) {
            throw new RpcMethods.RpcException("not logged in");
        }
        JsonArray files = new JsonArray();
        for (JsonElement entry : unlocks(store, call)) {
            files.add(log(entry.getAsJsonObject()));
        }
        JsonObject result = new JsonObject();
        result.add("exhibitorFiles", files);
        result.addProperty("vintageTimestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return result;
    }

    /**
     * [token, exhibitorId, pin] → {exhibitorFiles: [log]}: unlocks the exhibitor's files with that
     * PIN for the attendee. No such file: error ALERT_INVALID_CODE; all of them unlocked before:
     * error ALERT_DUPLICATE_EXHIBITOR_FILE_MESSAGE.
     */
    private static JsonElement unlockFiles(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        if (call.session == null) {
            throw new RpcMethods.RpcException("not logged in");
        }
        EventStore.App app = call.app();
        String exhibitorId = call.string(1);
        String pin = call.string(2).trim();
        List<String> documentIds = new ArrayList<String>();
        for (JsonObject link : EngagementMethods.rows(app, "ExhibitorDocumentLinks")) {
            if (exhibitorId.equals(EventStore.str(link, "exhibitorId", ""))) {
                JsonObject document = EngagementMethods.find(app, "Documents", "documentId", EventStore.str(link, "documentId", ""));
                if (document != null && !pin.isEmpty() && "1".equals(EventStore.str(document, "securityType", "0"))
                        && pin.equals(EventStore.str(document, "pinCode", ""))) {
                    documentIds.add(EventStore.str(document, "documentId", ""));
                }
            }
        }
        if (documentIds.isEmpty()) {
            throw new RpcMethods.RpcException("ALERT_INVALID_CODE");
        }
        Map<String, JsonObject> unlocked = new HashMap<String, JsonObject>();
        for (JsonElement entry : unlocks(store, call)) {
            unlocked.put(EventStore.str(entry.getAsJsonObject(), "documentId", ""), entry.getAsJsonObject());
        }
        if (unlocked.keySet().containsAll(documentIds)) {
            throw new RpcMethods.RpcException("ALERT_DUPLICATE_EXHIBITOR_FILE_MESSAGE");
        }
        JsonArray files = new JsonArray();
        for (String documentId : documentIds) {
            JsonObject entry = unlocked.get(documentId);
            if (entry == null) {
                entry = new JsonObject();
                entry.addProperty("appId", app.getAppId());
                entry.addProperty("exhibitorId", exhibitorId);
                entry.addProperty("documentId", documentId);
                entry.addProperty("attendeeId", call.attendeeId());
                entry.addProperty("exhibitorFileLogId", "efl-" + app.getAppId() + "-" + call.attendeeId() + "-" + documentId);
                entry = store.record("exhibitorFiles", entry);
            }
            files.add(log(entry));
        }
        JsonObject result = new JsonObject();
        result.add("exhibitorFiles", files);
        return result;
    }

    private static JsonArray unlocks(EventStore store, RpcMethods.Call call) {
        Map<String, String> filter = new HashMap<String, String>();
        filter.put("appId", call.app().getAppId());
        filter.put("attendeeId", call.attendeeId());
        filter.put("exhibitorId", call.string(1));
        return store.getRecords("exhibitorFiles", 0, filter);
    }

    private static JsonObject log(JsonObject entry) {
        JsonObject log = new JsonObject();
        log.addProperty("documentId", EventStore.str(entry, "documentId", ""));
        log.addProperty("exhibitorFileLogId", EventStore.str(entry, "exhibitorFileLogId", ""));
        log.addProperty("requesterIdentifier", EventStore.str(entry, "attendeeId", ""));
        log.addProperty("qmActive", "1");
        return log;
    }
}
