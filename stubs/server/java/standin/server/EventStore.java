// Stand-in for the event platform's backend (the real one can't be had): the data of the
// stand-in server. It reads the events folder of a data directory once, keeps every content row
// with the time it last changed (the change log that getStatus/getDeltaDb answer from) and holds
// what the app posts (sessions, analytics, push registrations, pushes, mails, other calls).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Data directory layout:
 * <pre>
 * server.json                      optional {"defaultAppId": "container", "serverKey": ""}
 * events/&lt;appId&gt;/event.json        the app: catalogue entry and settings (see below)
 * events/&lt;appId&gt;/globals.xml       its configuration (events only; the container's ships with the app)
 * events/&lt;appId&gt;/data/&lt;locale&gt;.json {"tables": {"Events": [{row}, …], …}} ConferenceDB rows of a locale
 * events/&lt;appId&gt;/data/&lt;locale&gt;/*.json more rows of the locale, one file a feature
 * events/&lt;appId&gt;/userdata.json     optional {"userTables": {…}} UserInfoDB rows (a row with an
 *                                  attendeeId goes only to that attendee); more in userdata/*.json
 * events/&lt;appId&gt;/logins.json       optional [{"userName", "password", "attendeeId"}]
 * events/&lt;appId&gt;/artifacts/…       files put into the package under artifacts/
 * events/&lt;appId&gt;/files/…           files served at &lt;base&gt;/files/&lt;appId&gt;/…
 * </pre>
 * event.json: appId, container (true for a container app), containers (container app ids that
 * list the event; none = every container), key (code for "add by key"), name, description,
 * location, thumbnailUrl, startDate, endDate, status (active|inactive|archived), upgradeType
 * (none|optional|mandatory), platforms, locales [{"code", "name"}], password (optional).
 * "${base}" in any text is replaced by the server's RPC base address when it is served.
 * A row's time is the modification time (seconds) of its file, or the time of the admin change
 * that last wrote it.
 */
public final class EventStore {

    public static final String BASE_PLACEHOLDER = "${base}";

    /** One content row and the server time it last changed. */
    static final class Row {
        final String table;
        JsonObject values;
        long timestamp;
        Row(String table, JsonObject values, long timestamp) {
            this.table = table;
            this.values = values;
            this.timestamp = timestamp;
        }
    }

    /** One app (the container or an event) of the data directory. */
    public static final class App {
        final String appId;
        final File dir;
        final JsonObject info;
        final List<String> locales = new ArrayList<String>();
        final Map<String, String> localeNames = new LinkedHashMap<String, String>();
        final Map<String, List<Row>> rowsByLocale = new LinkedHashMap<String, List<Row>>();
        final List<Row> userRows = new ArrayList<Row>();
        final JsonArray logins;
        String status;
        String upgradeType;
        long packageTimestamp;
        /** Configuration fields set by admin/field: key → value, over those of globals.xml. */
        final Map<String, String> fields = new HashMap<String, String>();

        App(File dir, JsonObject info) {
            this.dir = dir;
            this.info = info;
            this.appId = str(info, "appId", dir.getName());
            this.status = str(info, "status", "active");
            this.upgradeType = str(info, "upgradeType", "none");
            JsonArray localeList = info.has("locales") ? info.getAsJsonArray("locales") : new JsonArray();
            for (JsonElement locale : localeList) {
                String code = str(locale.getAsJsonObject(), "code", "");
                locales.add(code);
                localeNames.put(code, str(locale.getAsJsonObject(), "name", code));
                rowsByLocale.put(code, new ArrayList<Row>());
            }
            File loginsFile = new File(dir, "logins.json");
            logins = loginsFile.isFile() ? JsonParser.parseString(read(loginsFile)).getAsJsonArray() : new JsonArray();
        }

        public String getAppId() {
            return appId;
        }

        public boolean isContainer() {
            return info.has("container") && info.get("container").getAsBoolean();
        }

        public String getPassword() {
            return str(info, "password", "");
        }

        public String getDefaultLocale() {
            return locales.isEmpty() ? "" : locales.get(0);
        }

        /** Whether the container app lists this event. */
        boolean isListedBy(String containerAppId) {
            if (!info.has("containers")) {
                return true;
            }
            for (JsonElement container : info.getAsJsonArray("containers")) {
                if (container.getAsString().equals(containerAppId)) {
                    return true;
                }
            }
            return false;
        }

        /** The catalogue entry E of the RPC contract. */
        JsonObject toCatalogueEntry() {
            JsonObject event = new JsonObject();
            event.addProperty("appId", appId);
            for (String field : new String[]{"name", "description", "location", "thumbnailUrl", "startDate", "endDate", "platforms"}) {
                event.addProperty(field, str(info, field, ""));
            }
            String catalogueStatus = status;
            if ("active".equals(status) && !getPassword().isEmpty()) {
                catalogueStatus = "locked";
            }
            event.addProperty("status", catalogueStatus);
            event.addProperty("locales", String.join(",", locales));
            event.addProperty("languages", String.join(",", localeNames.values()));
            return event;
        }
    }

    /** A logged-in attendee of an app, found by its token. */
    public static final class Session {
        public final String appId;
        public final String attendeeId;
        Session(String appId, String attendeeId) {
            this.appId = appId;
            this.attendeeId = attendeeId;
        }
    }

    private final Map<String, App> apps = new LinkedHashMap<String, App>();
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private final Map<String, JsonArray> records = new LinkedHashMap<String, JsonArray>();
    private final Map<String, JsonObject> pushRegistrations = new LinkedHashMap<String, JsonObject>();
    private final String defaultAppId;
    private final String serverKey;
    private long lastTimestamp;

    public EventStore(File dataDir) throws IOException {
        File serverFile = new File(dataDir, "server.json");
        JsonObject server = serverFile.isFile() ? JsonParser.parseString(read(serverFile)).getAsJsonObject() : new JsonObject();
        File[] dirs = new File(dataDir, "events").listFiles();
        if (dirs == null) {
            throw new IOException("No events folder in " + dataDir.getAbsolutePath());
        }
        Arrays.sort(dirs);
        for (File dir : dirs) {
            File infoFile = new File(dir, "event.json");
            if (infoFile.isFile()) {
                App app = new App(dir, JsonParser.parseString(read(infoFile)).getAsJsonObject());
                loadRows(app);
                apps.put(app.appId, app);
            }
        }
        String defaultId = str(server, "defaultAppId", "");
        if (defaultId.isEmpty()) {
            for (App app : apps.values()) {
                if (app.isContainer()) {
                    defaultId = app.appId;
                    break;
                }
            }
        }
        defaultAppId = defaultId;
        serverKey = System.getProperty("standin.serverKey", str(server, "serverKey", ""));
    }

    private void loadRows(App app) {
        for (String locale : app.locales) {
            // data/<locale>.json, then each feature's data/<locale>/*.json
            List<File> files = new ArrayList<File>();
            files.add(new File(app.dir, "data/" + locale + ".json"));
            files.addAll(listFiles(new File(app.dir, "data/" + locale)));
            for (File file : files) {
                if (file.isFile()) {
                    addRows(app.rowsByLocale.get(locale), JsonParser.parseString(read(file)).getAsJsonObject().getAsJsonObject("tables"), seconds(file));
                }
            }
        }
        List<File> userFiles = new ArrayList<File>();
        userFiles.add(new File(app.dir, "userdata.json"));
        userFiles.addAll(listFiles(new File(app.dir, "userdata")));
        for (File userFile : userFiles) {
            if (userFile.isFile()) {
                addRows(app.userRows, JsonParser.parseString(read(userFile)).getAsJsonObject().getAsJsonObject("userTables"), seconds(userFile));
            }
        }
        long packageTime = seconds(new File(app.dir, "event.json"));
        for (File file : listFiles(new File(app.dir, "artifacts"))) {
            packageTime = Math.max(packageTime, seconds(file));
        }
        app.packageTimestamp = Math.max(packageTime, seconds(new File(app.dir, "globals.xml")));
        lastTimestamp = Math.max(lastTimestamp, app.packageTimestamp);
    }

    private void addRows(List<Row> target, JsonObject tables, long timestamp) {
        if (tables == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> table : tables.entrySet()) {
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                target.add(new Row(table.getKey(), row.getAsJsonObject(), timestamp));
            }
        }
        lastTimestamp = Math.max(lastTimestamp, timestamp);
    }

    // ---- apps ----

    public synchronized App getApp(String appId) {
        return appId == null ? null : apps.get(appId);
    }

    public synchronized List<App> getApps() {
        return new ArrayList<App>(apps.values());
    }

    /** The app of calls that name none (the container unless server.json says otherwise). */
    public synchronized App getDefaultApp() {
        return apps.get(defaultAppId);
    }

    String getServerKey() {
        return serverKey;
    }

    public synchronized void setStatus(App app, String status, String upgradeType, boolean newPackage) {
        if (status != null) {
            app.status = status;
        }
        if (upgradeType != null) {
            app.upgradeType = upgradeType;
        }
        if (newPackage) {
            app.packageTimestamp = nextTimestamp();
        }
    }

    // ---- rows and change log ----

    /**
     * Adds or replaces a row (same key as the app's DataUpdateDatabaseWriter: object id column,
     * else "key", else all columns but qmActive) in the locale's rows, or in the user rows, with a
     * new time; a null locale changes every locale of the app. Returns the new time.
     */
    public synchronized long changeRow(App app, String locale, boolean userTable, String table, JsonObject row) {
        long timestamp = nextTimestamp();
        List<List<Row>> targets = new ArrayList<List<Row>>();
        if (userTable) {
            targets.add(app.userRows);
        } else if (locale == null || locale.isEmpty()) {
            targets.addAll(app.rowsByLocale.values());
        } else if (app.rowsByLocale.containsKey(locale)) {
            targets.add(app.rowsByLocale.get(locale));
        } else {
            throw new IllegalArgumentException("The app " + app.appId + " has no locale " + locale);
        }
        for (List<Row> rows : targets) {
            Row existing = findRow(rows, table, row);
            if (existing == null) {
                rows.add(new Row(table, row.deepCopy(), timestamp));
            } else {
                for (Map.Entry<String, JsonElement> value : row.entrySet()) {
                    existing.values.add(value.getKey(), value.getValue().deepCopy());
                }
                existing.timestamp = timestamp;
            }
        }
        return timestamp;
    }

    private static Row findRow(List<Row> rows, String table, JsonObject row) {
        String key = rowKey(table, row);
        for (Row candidate : rows) {
            if (candidate.table.equals(table) && rowKey(table, candidate.values).equals(key)) {
                return candidate;
            }
        }
        return null;
    }

    static String rowKey(String table, JsonObject row) {
        String entity = table.endsWith("s") && table.length() > 1 ? table.substring(0, table.length() - 1) : table;
        String idColumn = Character.toLowerCase(entity.charAt(0)) + entity.substring(1) + "Id";
        for (Map.Entry<String, JsonElement> value : row.entrySet()) {
            // as the app's writer: the id column in any case (SpeakOuts.speakoutId)
            if (value.getKey().equalsIgnoreCase(idColumn)) {
                return idColumn + "=" + value.getValue();
            }
        }
        if (row.has("key")) {
            return "key=" + row.get("key");
        }
        JsonObject copy = row.deepCopy();
        copy.remove("qmActive");
        return copy.toString();
    }

    /**
     * Data of a locale in the form of getDeltaDb / the package's data files: the rows changed
     * after {@code since} ("tables"; user rows of the attendee, or shared ones when attendeeId is
     * null, under "userTables") and the time of the newest change. A full copy
     * (since &lt; 0) leaves out removed rows.
     */
    public synchronized JsonObject getData(App app, String locale, long since, String attendeeId, boolean withUserTables) {
        JsonObject data = new JsonObject();
        List<Row> rows = app.rowsByLocale.get(locale);
        data.addProperty("lastUpdate", getLastUpdate(app, locale, attendeeId));
        data.add("tables", tablesOf(rows == null ? new ArrayList<Row>() : rows, since, null, false));
        if (withUserTables) {
            data.add("userTables", tablesOf(app.userRows, since, attendeeId, true));
        }
        return data;
    }

    /** Time of the newest change of the locale's rows and the attendee's user rows; 0 when none. */
    public synchronized long getLastUpdate(App app, String locale, String attendeeId) {
        long last = 0;
        List<Row> rows = app.rowsByLocale.get(locale);
        if (rows != null) {
            for (Row row : rows) {
                last = Math.max(last, row.timestamp);
            }
        }
        for (Row row : app.userRows) {
            if (isForAttendee(row, attendeeId)) {
                last = Math.max(last, row.timestamp);
            }
        }
        return last;
    }

    private static JsonObject tablesOf(List<Row> rows, long since, String attendeeId, boolean userRows) {
        JsonObject tables = new JsonObject();
        for (Row row : rows) {
            if (row.timestamp <= since || (userRows && !isForAttendee(row, attendeeId))) {
                continue;
            }
            if (since < 0 && row.values.has("qmActive") && "0".equals(row.values.get("qmActive").getAsString())) {
                continue;
            }
            if (!tables.has(row.table)) {
                tables.add(row.table, new JsonArray());
            }
            tables.getAsJsonArray(row.table).add(row.values.deepCopy());
        }
        return tables;
    }

    private static boolean isForAttendee(Row row, String attendeeId) {
        if (!row.values.has("attendeeId") || row.values.get("attendeeId").isJsonNull()) {
            return true;
        }
        return attendeeId != null && attendeeId.equals(row.values.get("attendeeId").getAsString());
    }

    /** The Attendees row of the attendee in the first locale that has it, without "_id". */
    public synchronized JsonObject findAttendee(App app, String attendeeId) {
        for (List<Row> rows : app.rowsByLocale.values()) {
            for (Row row : rows) {
                if ("Attendees".equals(row.table) && row.values.has("attendeeId")
                        && attendeeId.equals(row.values.get("attendeeId").getAsString())) {
                    JsonObject attendee = row.values.deepCopy();
                    attendee.remove("_id");
                    return attendee;
                }
            }
        }
        return null;
    }

    private long nextTimestamp() {
        lastTimestamp = Math.max(System.currentTimeMillis() / 1000, lastTimestamp + 1);
        return lastTimestamp;
    }

    // ---- sessions ----

    /**
     * A new token for the attendee. The attendee's user rows get a new time, so the next data
     * update of the device that logged in brings them.
     */
    public synchronized String openSession(String appId, String attendeeId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(appId, attendeeId));
        long timestamp = 0;
        for (Row row : apps.get(appId).userRows) {
            if (row.values.has("attendeeId") && attendeeId.equals(row.values.get("attendeeId").getAsString())) {
                row.timestamp = timestamp == 0 ? (timestamp = nextTimestamp()) : timestamp;
            }
        }
        return token;
    }

    public synchronized Session getSession(String token) {
        return token == null ? null : sessions.get(token);
    }

    // ---- what is posted ----

    /** Adds an entry to a named record list ("analytics", "calls", "pushes", "mails", …) with its number "seq". */
    public synchronized JsonObject record(String name, JsonObject entry) {
        JsonArray list = records.get(name);
        if (list == null) {
            list = new JsonArray();
            records.put(name, list);
        }
        entry.addProperty("seq", list.size() + 1);
        entry.addProperty("time", System.currentTimeMillis() / 1000);
        list.add(entry);
        return entry;
    }

    /** The entries of a record list with seq &gt; since whose fields equal the filter's. */
    public synchronized JsonArray getRecords(String name, long since, Map<String, String> filter) {
        JsonArray result = new JsonArray();
        JsonArray list = records.get(name);
        if (list == null) {
            return result;
        }
        for (JsonElement element : list) {
            JsonObject entry = element.getAsJsonObject();
            boolean matches = entry.get("seq").getAsLong() > since;
            for (Map.Entry<String, String> condition : filter.entrySet()) {
                JsonElement value = entry.get(condition.getKey());
                matches &= value != null && value.isJsonPrimitive() && value.getAsString().equals(condition.getValue());
            }
            if (matches) {
                result.add(entry.deepCopy());
            }
        }
        return result;
    }

    public synchronized void registerPush(String registrationId, JsonObject registration) {
        pushRegistrations.put(registrationId, registration);
    }

    public synchronized boolean unregisterPush(String registrationId) {
        return pushRegistrations.remove(registrationId) != null;
    }

    /** Registration entries (with "registrationId") of the app, or of every app when appId is null. */
    public synchronized JsonArray getPushRegistrations(String appId) {
        JsonArray result = new JsonArray();
        for (Map.Entry<String, JsonObject> registration : pushRegistrations.entrySet()) {
            if (appId == null || appId.equals(str(registration.getValue(), "appId", ""))) {
                JsonObject entry = registration.getValue().deepCopy();
                entry.addProperty("registrationId", registration.getKey());
                result.add(entry);
            }
        }
        return result;
    }

    // ---- helpers ----

    static String str(JsonObject object, String member, String fallback) {
        JsonElement value = object == null ? null : object.get(member);
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }

    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    static long seconds(File file) {
        return file.exists() ? file.lastModified() / 1000 : 0;
    }

    /** Every file below a folder, in name order. */
    static List<File> listFiles(File folder) {
        List<File> result = new ArrayList<File>();
        File[] children = folder.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    result.addAll(listFiles(child));
                } else {
                    result.add(child);
                }
            }
        }
        return result;
    }
}
