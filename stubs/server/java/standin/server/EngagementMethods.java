// Stand-in for the event platform's backend: the RPC methods of one feature area.
// Engagement: surveys and quizzes, the game (codes, points, leaderboard), photos, speak outs.
// An event's game codes and the points recorded before the server started are in
// events/<appId>/game.json {"codes": [{"code", "title"}], "points": [{"attendeeId", "activity", "code", "points"}]}.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class EngagementMethods {

    private EngagementMethods() {
    }

    static void register(RpcMethods methods, EventStore store) {
        methods.register("submitSurvey", call -> submitSurvey(store, call));
        methods.register("gameSubmit", call -> gameSubmit(store, call));
        methods.register("getGameLeaderboard", call -> leaderboard(store, call, ""));
        methods.register("searchGameLeaderboard", call -> leaderboard(store, call, call.string(1)));
        methods.register("getSpeakOuts", call -> getSpeakOuts(store, call));
        methods.register("submitSpeakOut", call -> submitSpeakOut(store, call));
        methods.register("deleteSpeakOut", call -> deleteSpeakOut(store, call));
        methods.register("flagContent", call -> flagContent(store, call));
        methods.register("contributePhoto", call -> contributePhoto(call));
    }

    // ---- speak outs ----

    /** The app's speak outs: those of speakouts.json, then the posted ones ("speakOuts" record), by speakoutId. */
    private static Map<String, JsonObject> speakOuts(EventStore store, EventStore.App app) {
        Map<String, JsonObject> speakOuts = new LinkedHashMap<String, JsonObject>();
        File file = new File(app.dir, "speakouts.json");
        JsonArray all = file.isFile() ? JsonParser.parseString(EventStore.read(file)).getAsJsonArray() : new JsonArray();
        all.addAll(store.getRecords("speakOuts", 0, Collections.singletonMap("appId", app.getAppId())));
        for (JsonElement element : all) {
            JsonObject speakOut = element.getAsJsonObject().deepCopy();
            for (String extra : new String[]{"appId", "seq", "time"}) {
                speakOut.remove(extra);
            }
            speakOuts.put(EventStore.str(speakOut, "speakoutId", ""), speakOut);
        }
        return speakOuts;
    }

    private static JsonObject speakOutsResult(JsonArray speakOuts) {
        JsonObject result = new JsonObject();
        result.add("SpeakOuts", speakOuts);
        result.addProperty("vintageTimestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return result;
    }

    /** [token, tableName, tableId, since, limit] → {SpeakOuts: [SpeakOuts rows], vintageTimestamp}: the newest first. */
    private static JsonElement getSpeakOuts(EventStore store, RpcMethods.Call call) {
        List<JsonObject> matching = new ArrayList<JsonObject>();
        for (JsonObject speakOut : speakOuts(store, call.app()).values()) {
            if (EventStore.str(speakOut, "tableName", "").equals(call.string(1)) && EventStore.str(speakOut, "tableId", "").equals(call.string(2))
                    && speakOut.get("sentTime").getAsLong() > call.number(3)) {
                matching.add(speakOut);
            }
        }
        matching.sort((a, b) -> Long.compare(b.get("sentTime").getAsLong(), a.get("sentTime").getAsLong()));
        JsonArray result = new JsonArray();
        long limit = call.number(4) > 0 ? call.number(4) : Long.MAX_VALUE;
        for (JsonObject speakOut : matching) {
            if (result.size() < limit) {
                result.add(speakOut);
            }
        }
        return speakOutsResult(result);
    }

    /** [token, content, tableName, tableId] → {SpeakOuts: [the new row], vintageTimestamp}. */
    private static JsonElement submitSpeakOut(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        if (call.session == null) {
            throw new RpcMethods.RpcException("ALERT_ERROR_MESSAGE");
        }
        if (call.string(1).trim().isEmpty()) {
            throw new RpcMethods.RpcException("ALERT_EMPTY_POST");
        }
        JsonObject speakOut = new JsonObject();
        speakOut.addProperty("appId", call.app().getAppId());
        speakOut.addProperty("speakoutId", "so-" + (speakOuts(store, call.app()).size() + 1));
        speakOut.addProperty("attendeeId", call.session.attendeeId);
        speakOut.addProperty("content", call.string(1));
        speakOut.addProperty("sentTime", System.currentTimeMillis() / 1000);
        speakOut.addProperty("tableName", call.string(2));
        speakOut.addProperty("tableId", call.string(3));
        speakOut.addProperty("qmActive", "1");
        store.record("speakOuts", speakOut);
        JsonArray result = new JsonArray();
        result.add(speakOuts(store, call.app()).get(EventStore.str(speakOut, "speakoutId", "")));
        return speakOutsResult(result);
    }

    /** [token, speakoutId] → {SpeakOuts: [the row, qmActive "0"]}; only its author deletes a speak out. */
    private static JsonElement deleteSpeakOut(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        JsonObject speakOut = speakOuts(store, call.app()).get(call.string(1));
        if (speakOut == null || call.session == null || !call.session.attendeeId.equals(EventStore.str(speakOut, "attendeeId", ""))) {
            throw new RpcMethods.RpcException("ALERT_ERROR_MESSAGE");
        }
        speakOut.addProperty("appId", call.app().getAppId());
        speakOut.addProperty("qmActive", "0");
        store.record("speakOuts", speakOut);
        JsonArray result = new JsonArray();
        result.add(speakOuts(store, call.app()).get(call.string(1)));
        return speakOutsResult(result);
    }

    /** [token, "Photos" | "SpeakOuts", id, reason] → {flagged: true}; kept in the "flags" record. */
    private static JsonElement flagContent(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        String type = call.string(1);
        boolean known = "Photos".equals(type) ? find(call.app(), "Photos", "photoId", call.string(2)) != null
                : "SpeakOuts".equals(type) && speakOuts(store, call.app()).containsKey(call.string(2));
        if (!known) {
            throw new RpcMethods.RpcException("ALERT_FLAG_CONTENT_FAILED");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("appId", call.app().getAppId());
        entry.addProperty("attendeeId", call.attendeeId() == null ? "" : call.attendeeId());
        entry.addProperty("type", type);
        entry.addProperty("id", call.string(2));
        store.record("flags", entry);
        JsonObject result = new JsonObject();
        result.addProperty("flagged", true);
        return result;
    }

    // ---- photos ----

    /** [token] → {url}: where the photo is uploaded (see onUpload). */
    private static JsonElement contributePhoto(RpcMethods.Call call) throws RpcMethods.RpcException {
        if (call.session == null) {
            throw new RpcMethods.RpcException("ALERT_ERROR_MESSAGE");
        }
        JsonObject result = new JsonObject();
        result.addProperty("url", EventStore.BASE_PLACEHOLDER + "/" + call.app().getAppId() + "/upload/photo");
        return result;
    }

    /**
     * A photo uploaded to the url of contributePhoto (fields media, comment, authenticationToken)
     * becomes a Photos row of the app's "userGallery", which the next data update brings.
     */
    static void onUpload(EventStore store, JsonObject upload) {
        JsonObject fields = upload.getAsJsonObject("fields");
        EventStore.App app = store.getApp(EventStore.str(upload, "appId", ""));
        if (app == null || !EventStore.str(upload, "path", "").endsWith("/upload/photo") || !fields.has("media")) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject photo = new JsonObject();
        photo.addProperty("photoId", "upload-" + EventStore.str(upload, "seq", ""));
        photo.addProperty("galleryId", "userGallery");
        photo.addProperty("caption", EventStore.str(fields, "comment", ""));
        photo.addProperty("status", "Approved");
        for (String size : new String[]{"smallImageUrl", "mediumImageUrl", "largeImageUrl"}) {
            photo.addProperty(size, EventStore.str(fields, "media", ""));
        }
        photo.addProperty("sortOrder", 100 + upload.get("seq").getAsLong());
        photo.addProperty("created", now);
        photo.addProperty("modifiedTimestamp", now);
        photo.addProperty("qmActive", "1");
        store.changeRow(app, null, false, "Photos", photo);
    }

    // ---- surveys ----

    /** [attendeeId, surveySessionId, [[questionId, answerId | text], …]] → {surveySessionId, answers}; kept in the "surveys" record. */
    private static JsonElement submitSurvey(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        EventStore.App app = call.app();
        String attendeeId = call.string(0);
        String sessionId = call.string(1);
        if (find(app, "SurveySessions", "surveySessionId", sessionId) == null) {
            throw new RpcMethods.RpcException("unknown survey session " + sessionId);
        }
        JsonArray answers = call.params.size() > 2 && call.params.get(2).isJsonArray() ? call.params.get(2).getAsJsonArray() : new JsonArray();
        JsonObject entry = new JsonObject();
        entry.addProperty("appId", app.getAppId());
        entry.addProperty("attendeeId", attendeeId);
        entry.addProperty("surveySessionId", sessionId);
        entry.add("answers", answers.deepCopy());
        store.record("surveys", entry);
        JsonObject result = new JsonObject();
        result.addProperty("surveySessionId", sessionId);
        result.addProperty("answers", answers.size());
        return result;
    }

    // ---- game ----

    /**
     * [token, "checkCode" | "allSurvey" | "quiz", code | surveySessionId] → {display, text, headerNote}.
     * Points (GameActivitys.points of the type) are recorded once per attendee and code in the
     * "gamePoints" record; an unknown code or a repeat earns none and says so.
     */
    private static JsonElement gameSubmit(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        if (call.session == null) {
            throw new RpcMethods.RpcException("ALERT_NO_CONNECTION_GAME_MESSAGE");
        }
        EventStore.App app = call.app();
        String type = call.string(1);
        String code = call.string(2).trim();
        JsonObject activity = find(app, "GameActivitys", "activityType", type);
        JsonObject result = new JsonObject();
        result.addProperty("display", true);
        String title = null;
        if ("checkCode".equals(type)) {
            for (JsonElement known : gameData(app).getAsJsonArray("codes")) {
                if (code.equalsIgnoreCase(EventStore.str(known.getAsJsonObject(), "code", ""))) {
                    code = EventStore.str(known.getAsJsonObject(), "code", "");
                    title = EventStore.str(known.getAsJsonObject(), "title", code);
                }
            }
        } else {
            JsonObject session = find(app, "SurveySessions", "surveySessionId", code);
            title = session == null ? null : EventStore.str(session, "title", code);
        }
        if (activity == null || title == null) {
            result.addProperty("headerNote", "Invalid code");
            result.addProperty("text", code + " is not a code of this game.");
            return result;
        }
        Map<String, String> filter = new HashMap<String, String>();
        filter.put("appId", app.getAppId());
        filter.put("attendeeId", call.session.attendeeId);
        filter.put("activity", type);
        filter.put("code", code);
        if (store.getRecords("gamePoints", 0, filter).size() > 0) {
            result.addProperty("headerNote", "Already counted");
            result.addProperty("text", title + " was already counted.");
            return result;
        }
        long points = Long.parseLong(EventStore.str(activity, "points", "0"));
        JsonObject entry = new JsonObject();
        for (Map.Entry<String, String> value : filter.entrySet()) {
            entry.addProperty(value.getKey(), value.getValue());
        }
        entry.addProperty("points", points);
        store.record("gamePoints", entry);
        result.addProperty("headerNote", "+" + points + " points");
        result.addProperty("text", title);
        return result;
    }

    /**
     * [token(, search)] → {attendees: [{attendeeId, rank, name, score, imageUrl}], myRank, myScore}:
     * the published attendees ranked by the points recorded (and those of game.json); a search
     * keeps the ranks and lists the attendees whose name contains the text.
     */
    private static JsonElement leaderboard(EventStore store, RpcMethods.Call call, String search) throws RpcMethods.RpcException {
        EventStore.App app = call.app();
        final Map<String, Long> scores = new LinkedHashMap<String, Long>();
        for (JsonObject attendee : rows(app, "Attendees")) {
            if (!"0".equals(EventStore.str(attendee, "publish", "1"))) {
                scores.put(EventStore.str(attendee, "attendeeId", ""), 0L);
            }
        }
        List<JsonElement> points = new ArrayList<JsonElement>();
        gameData(app).getAsJsonArray("points").forEach(points::add);
        Map<String, String> filter = Collections.singletonMap("appId", app.getAppId());
        store.getRecords("gamePoints", 0, filter).forEach(points::add);
        for (JsonElement element : points) {
            String attendeeId = EventStore.str(element.getAsJsonObject(), "attendeeId", "");
            if (scores.containsKey(attendeeId)) {
                scores.put(attendeeId, scores.get(attendeeId) + element.getAsJsonObject().get("points").getAsLong());
            }
        }
        List<String> ranked = new ArrayList<String>(scores.keySet());
        ranked.sort((a, b) -> Long.compare(scores.get(b), scores.get(a)));
        JsonArray attendees = new JsonArray();
        JsonObject result = new JsonObject();
        String me = call.attendeeId();
        int rank = 0;
        for (int i = 0; i < ranked.size(); i++) {
            String attendeeId = ranked.get(i);
            if (i == 0 || !scores.get(attendeeId).equals(scores.get(ranked.get(i - 1)))) {
                rank = i + 1;
            }
            JsonObject attendee = find(app, "Attendees", "attendeeId", attendeeId);
            String name = (EventStore.str(attendee, "firstName", "") + " " + EventStore.str(attendee, "lastName", "")).trim();
            if (attendeeId.equals(me)) {
                result.addProperty("myRank", String.valueOf(rank));
                result.addProperty("myScore", String.valueOf(scores.get(attendeeId)));
            }
            if (!name.toLowerCase().contains(search.trim().toLowerCase())) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("attendeeId", attendeeId);
            row.addProperty("rank", String.valueOf(rank));
            row.addProperty("name", name);
            row.addProperty("score", String.valueOf(scores.get(attendeeId)));
            row.addProperty("imageUrl", EventStore.str(attendee, "imageUrl", ""));
            attendees.add(row);
        }
        result.add("attendees", attendees);
        return result;
    }

    private static JsonObject gameData(EventStore.App app) {
        File file = new File(app.dir, "game.json");
        JsonObject game = file.isFile() ? JsonParser.parseString(EventStore.read(file)).getAsJsonObject() : new JsonObject();
        for (String list : new String[]{"codes", "points"}) {
            if (!game.has(list)) {
                game.add(list, new JsonArray());
            }
        }
        return game;
    }

    // ---- rows ----

    /** The active rows of a table in the app's first locale. */
    static List<JsonObject> rows(EventStore.App app, String table) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        List<EventStore.Row> rows = app.rowsByLocale.get(app.getDefaultLocale());
        for (EventStore.Row row : rows == null ? new ArrayList<EventStore.Row>() : new ArrayList<EventStore.Row>(rows)) {
            if (row.table.equals(table) && !"0".equals(EventStore.str(row.values, "qmActive", "1"))) {
                result.add(row.values);
            }
        }
        return result;
    }

    static JsonObject find(EventStore.App app, String table, String column, String value) {
        for (JsonObject row : rows(app, table)) {
            if (value.equals(EventStore.str(row, column, null))) {
                return row;
            }
        }
        return null;
    }
}
