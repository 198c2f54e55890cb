// Stand-in for the event platform's backend: the RPC methods of one feature area.
// People: my profile (fields, privacy settings, photo) and like-minded interests. Profile changes
// go into the event's Attendees rows (every locale that has the attendee), so later data updates
// carry them; interests are user rows (table MyInterests) of the attendee.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class PeopleMethods {

    /** The profile fields an attendee may change (the keys of saveMyProfile's map). */
    private static final List<String> PROFILE_FIELDS = Arrays.asList("firstName", "lastName", "title", "company", "email",
            "phone", "website", "bio", "allowEmail", "allowPhone", "allowMessage");
    private static final List<String> SETTINGS_FIELDS = Arrays.asList("allowEmail", "allowPhone", "allowMessage");
    private static final List<String> IMAGE_FIELDS = Arrays.asList("smallImageUrl", "mediumImageUrl", "largeImageUrl");

    private PeopleMethods() {
    }

    static void register(RpcMethods methods, EventStore store) {
        methods.register("saveMyProfile", call -> saveProfile(store, call, PROFILE_FIELDS));
        methods.register("saveSettings", call -> saveProfile(store, call, SETTINGS_FIELDS));
        methods.register("removeMyProfilePhoto", call -> {
            JsonObject change = new JsonObject();
            for (String field : IMAGE_FIELDS) {
                change.addProperty(field, "");
            }
            changeAttendee(store, call.app(), attendee(call), change);
            return new JsonObject();
        });
        methods.register("getMyInterests", call -> {
            JsonObject result = new JsonObject();
            result.add("myInterests", myInterests(store, call.app(), attendee(call), false));
            return result;
        });
        methods.register("saveInterests", call -> saveInterests(store, call));
        methods.register("getLikeMindedAttendees", call -> likeMindedAttendees(store, call.app(), attendee(call), ""));
        methods.register("searchLikeMindedAttendees", call -> likeMindedAttendees(store, call.app(), attendee(call), call.string(1)));
    }

    /**
     * A profile photo was uploaded (multipart POST to upload/profilePhoto): the attendee's three
     * image URLs become the stored upload's.
     */
    static void photoUploaded(EventStore store, EventStore.App app, String attendeeId, String url) {
        JsonObject change = new JsonObject();
        for (String field : IMAGE_FIELDS) {
            change.addProperty(field, url);
        }
        changeAttendee(store, app, attendeeId, change);
    }

    private static String attendee(RpcMethods.Call call) throws RpcMethods.RpcException {
        if (call.attendeeId() == null || call.app() == null) {
            throw new RpcMethods.RpcException("ALERT_LOGIN_REQUIRED");
        }
        return call.attendeeId();
    }

    /** [token, {field: value}]: the listed fields of the caller's attendee row; an e-mail of another attendee is refused. */
    private static JsonElement saveProfile(EventStore store, RpcMethods.Call call, List<String> fields) throws RpcMethods.RpcException {
        String attendeeId = attendee(call);
        JsonObject values = call.params.size() > 1 && call.params.get(1).isJsonObject() ? call.params.get(1).getAsJsonObject() : new JsonObject();
        JsonObject change = new JsonObject();
        for (String field : fields) {
            if (values.has(field) && !values.get(field).isJsonNull()) {
                change.addProperty(field, values.get(field).getAsString());
            }
        }
        if (change.has("email")) {
            String email = change.get("email").getAsString().trim();
            for (JsonObject other : attendees(store, call.app())) {
                if (!attendeeId.equals(EventStore.str(other, "attendeeId", "")) && !email.isEmpty()
                        && email.equalsIgnoreCase(EventStore.str(other, "email", ""))) {
                    throw new RpcMethods.RpcException("ALERT_EMAIL_IN_USE");
                }
            }
        }
        changeAttendee(store, call.app(), attendeeId, change);
        JsonObject result = new JsonObject();
        result.add("attendee", store.findAttendee(call.app(), attendeeId));
        return result;
    }

    /** Changes the attendee's row in every locale that has it. */
    private static void changeAttendee(EventStore store, EventStore.App app, String attendeeId, JsonObject change) {
        synchronized (store) {
            for (String locale : app.locales) {
                for (EventStore.Row row : app.rowsByLocale.get(locale)) {
                    if ("Attendees".equals(row.table) && attendeeId.equals(EventStore.str(row.values, "attendeeId", ""))) {
                        JsonObject values = change.deepCopy();
                        values.addProperty("attendeeId", attendeeId);
                        store.changeRow(app, locale, false, "Attendees", values);
                        break;
                    }
                }
            }
        }
    }

    /** The active Attendees rows of the app's default locale. */
    private static List<JsonObject> attendees(EventStore store, EventStore.App app) {
        List<JsonObject> result = new java.util.ArrayList<JsonObject>();
        synchronized (store) {
            for (EventStore.Row row : app.rowsByLocale.get(app.getDefaultLocale())) {
                if ("Attendees".equals(row.table) && !"0".equals(EventStore.str(row.values, "qmActive", "1"))) {
                    result.add(row.values.deepCopy());
                }
            }
        }
        return result;
    }

    /** The attendee's MyInterests rows (only the active ones when activeOnly). */
    private static JsonArray myInterests(EventStore store, EventStore.App app, String attendeeId, boolean activeOnly) {
        JsonArray result = new JsonArray();
        synchronized (store) {
            for (EventStore.Row row : app.userRows) {
                if ("MyInterests".equals(row.table) && attendeeId.equals(EventStore.str(row.values, "attendeeId", ""))
                        && (!activeOnly || !"0".equals(EventStore.str(row.values, "qmActive", "1")))) {
                    result.add(row.values.deepCopy());
                }
            }
        }
        return result;
    }

    /** [token, likeMindedId, [interestId…]]: the caller's picks of that set become exactly these. */
    private static JsonElement saveInterests(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        String attendeeId = attendee(call);
        String likeMindedId = call.string(1);
        Set<String> picked = new HashSet<String>();
        if (call.params.size() > 2 && call.params.get(2).isJsonArray()) {
            for (JsonElement interestId : call.params.get(2).getAsJsonArray()) {
                picked.add(interestId.getAsString());
            }
        }
        for (JsonElement element : myInterests(store, call.app(), attendeeId, false)) {
            JsonObject row = element.getAsJsonObject();
            String interestId = EventStore.str(row, "interestId", "");
            if (likeMindedId.equals(EventStore.str(row, "likeMindedId", "")) && !picked.contains(interestId)) {
                row.addProperty("qmActive", "0");
                store.changeRow(call.app(), null, true, "MyInterests", row);
            }
        }
        for (String interestId : picked) {
            JsonObject row = new JsonObject();
            row.addProperty("myInterestId", attendeeId + "_" + interestId);
            row.addProperty("interestId", interestId);
            row.addProperty("likeMindedId", likeMindedId);
            row.addProperty("attendeeId", attendeeId);
            row.addProperty("qmActive", "1");
            store.changeRow(call.app(), null, true, "MyInterests", row);
        }
        JsonObject result = new JsonObject();
        result.add("myInterests", myInterests(store, call.app(), attendeeId, true));
        return result;
    }

    /**
     * Every other published attendee sharing an interest with the caller, with its likeness: shared
     * interests / interests of either × 100 (one decimal). A criteria keeps those whose name or
     * company contains it.
     */
    private static JsonElement likeMindedAttendees(EventStore store, EventStore.App app, String attendeeId, String criteria) {
        Set<String> mine = interestIds(myInterests(store, app, attendeeId, true));
        String wanted = criteria.trim().toLowerCase(Locale.ROOT);
        Map<String, Double> likeness = new LinkedHashMap<String, Double>();
        for (JsonObject other : attendees(store, app)) {
            String otherId = EventStore.str(other, "attendeeId", "");
            String text = (EventStore.str(other, "firstName", "") + " " + EventStore.str(other, "lastName", "") + " "
                    + EventStore.str(other, "company", "")).toLowerCase(Locale.ROOT);
            if (otherId.equals(attendeeId) || "0".equals(EventStore.str(other, "publish", "1")) || !text.contains(wanted)) {
                continue;
            }
            Set<String> theirs = interestIds(myInterests(store, app, otherId, true));
            Set<String> union = new HashSet<String>(mine);
            union.addAll(theirs);
            theirs.retainAll(mine);
            if (!theirs.isEmpty()) {
                likeness.put(otherId, Math.round(theirs.size() * 1000.0 / union.size()) / 10.0);
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Double> entry : likeness.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("attendeeId", entry.getKey());
            item.addProperty("likeMindedness", entry.getValue());
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("likeMindedAttendees", list);
        return result;
    }

    private static Set<String> interestIds(JsonArray rows) {
        Set<String> ids = new HashSet<String>();
        for (JsonElement row : rows) {
            ids.add(EventStore.str(row.getAsJsonObject(), "interestId", ""));
        }
        return ids;
    }
}
