// Stand-in for the event platform's backend (the real one can't be had): the JSON-RPC methods
// the app calls, answered from the EventStore. Methods without a handler of their own are kept in
// the store's "calls" record and answered with an empty object; later work registers handlers.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RpcMethods {

    /** A failure sent back as the envelope's "error". */
    public static final class RpcException extends Exception {
        private static final long serialVersionUID = 1L;

        public RpcException(String message) {
            super(message);
        }
    }

    /** One RPC call: its method, params and the app it was made for. */
    public static final class Call {
        public final String method;
        public final JsonArray params;
        /** The app named by the request itself (path, X-App-Id or Authorization header); may be null. */
        public final EventStore.App namedApp;
        /** The session of the first param that is a known token; may be null. */
        public final EventStore.Session session;
        private final EventStore store;

        Call(EventStore store, String method, JsonArray params, EventStore.App namedApp) {
            this.store = store;
            this.method = method;
            this.params = params;
            this.namedApp = namedApp;
            EventStore.Session found = null;
            for (JsonElement param : params) {
                if (found == null && param.isJsonPrimitive() && param.getAsJsonPrimitive().isString()) {
                    found = store.getSession(param.getAsString());
                }
            }
            this.session = found;
        }

        /** The app of the call: the one it names, else the one of its token, else the default app. */
        public EventStore.App app() {
            if (namedApp != null) {
                return namedApp;
            }
            if (session != null) {
                return store.getApp(session.appId);
            }
            return store.getDefaultApp();
        }

        public String string(int index) {
            JsonElement value = index < params.size() ? params.get(index) : null;
            return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        public long number(int index) {
            String value = string(index);
            try {
                return value.isEmpty() ? 0 : (long) Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public String attendeeId() {
            return session == null ? null : session.attendeeId;
        }
    }

    /** Answers one method; the returned element is the envelope's "result". */
    public interface Handler {
        JsonElement handle(Call call) throws RpcException;
    }

    private final EventStore store;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    public RpcMethods(EventStore store) {
        this.store = store;
        register("getSnapEvents", this::getSnapEvents);
        register("getSnapEventSynopsis", this::getSnapEventSynopsis);
        register("verifySnapEventPwd", this::verifySnapEventPwd);
        register("getAvailableLocales", this::getAvailableLocales);
        register("getStatus", this::getStatus);
        register("getDeltaDb", this::getDeltaDb);
        register("login", this::login);
        register("forgetPassword", this::forgetPassword);
        register("sendAnalytics", this::sendAnalytics);
        register("pushRegister", this::pushRegister);
        register("pushUnregister", this::pushUnregister);
        ScheduleMethods.register(this, store);
        PeopleMethods.register(this, store);
        MessagingMethods.register(this, store);
        ExhibitorMethods.register(this, store);
        EngagementMethods.register(this, store);
    }

    /** Adds or replaces the handler of a method. */
    public void register(String method, Handler handler) {
        handlers.put(method, handler);
    }

    public JsonElement call(Call call) throws RpcException {
        Handler handler = handlers.get(call.method);
        if (handler != null) {
            return handler.handle(call);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("method", call.method);
        entry.addProperty("appId", call.app() == null ? "" : call.app().getAppId());
        entry.addProperty("attendeeId", call.attendeeId() == null ? "" : call.attendeeId());
        entry.add("params", call.params.deepCopy());
        store.record("calls", entry);
        return new JsonObject();
    }

    // ---- catalogue ----

    private EventStore.App container(String containerAppId) throws RpcException {
        EventStore.App container = store.getApp(containerAppId);
        if (container == null || !container.isContainer()) {
            throw new RpcException("404: unknown container " + containerAppId);
        }
        return container;
    }

    private EventStore.App event(String appId) throws RpcException {
        EventStore.App app = store.getApp(appId);
        if (app == null || app.isContainer()) {
            throw new RpcException("404: unknown event " + appId);
        }
        return app;
    }

    /** [containerAppId, [appIds], platform]: the listed events, or every event the container lists that is not inactive. */
    private JsonElement getSnapEvents(Call call) throws RpcException {
        EventStore.App container = container(call.string(0));
        JsonArray wanted = call.params.size() > 1 && call.params.get(1).isJsonArray() ? call.params.get(1).getAsJsonArray() : new JsonArray();
        JsonArray events = new JsonArray();
        for (EventStore.App app : store.getApps()) {
            if (app.isContainer() || !app.isListedBy(container.getAppId())) {
                continue;
            }
            boolean listed = wanted.size() == 0 ? !"inactive".equals(app.status) : wanted.contains(new JsonPrimitive(app.getAppId()));
            if (listed) {
                events.add(app.toCatalogueEntry());
            }
        }
        JsonObject result = new JsonObject();
        result.add("events", events);
        return result;
    }

    /** [containerAppId, key]: the event whose key (or app id) is the key, ignoring case. */
    private JsonElement getSnapEventSynopsis(Call call) throws RpcException {
        EventStore.App container = container(call.string(0));
        String key = call.string(1).trim();
        for (EventStore.App app : store.getApps()) {
            if (!app.isContainer() && app.isListedBy(container.getAppId()) && !"inactive".equals(app.status)
                    && (key.equalsIgnoreCase(EventStore.str(app.info, "key", "")) || key.equalsIgnoreCase(app.getAppId()))) {
                JsonObject result = new JsonObject();
                result.add("event", app.toCatalogueEntry());
                return result;
            }
        }
        throw new RpcException("404: no event has the key " + key);
    }

    /** [appId, password, containerAppId] → {"valid": …}; an event without password takes any. */
    private JsonElement verifySnapEventPwd(Call call) throws RpcException {
        EventStore.App app = event(call.string(0));
        JsonObject result = new JsonObject();
        result.addProperty("valid", app.getPassword().isEmpty() || app.getPassword().equals(call.string(1)));
        return result;
    }

    /** [appId] → {"locales": [{"name", "code"}]}. */
    private JsonElement getAvailableLocales(Call call) throws RpcException {
        EventStore.App app = store.getApp(call.string(0));
        if (app == null) {
            throw new RpcException("404: unknown app " + call.string(0));
        }
        JsonArray locales = new JsonArray();
        for (Map.Entry<String, String> locale : app.localeNames.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", locale.getValue());
            entry.addProperty("code", locale.getKey());
            locales.add(entry);
        }
        JsonObject result = new JsonObject();
        result.add("locales", locales);
        return result;
    }

    // ---- data updates ----

    /** [locale, lastDbUpdate, authToken, lastPackageUpdate]. */
    private JsonElement getStatus(Call call) throws RpcException {
        EventStore.App app = requireApp(call);
        JsonObject version = new JsonObject();
        version.addProperty("status", "archived".equals(app.status) ? "archived" : "active");
        version.addProperty("upgradeType", app.upgradeType);
        version.addProperty("latestVersion", EventStore.str(app.info, "latestVersion", ""));
        version.addProperty("message", EventStore.str(app.info, "upgradeMessage", ""));
        long dataUpdate = store.getLastUpdate(app, call.string(0), call.attendeeId());
        JsonObject data = new JsonObject();
        data.addProperty("hasUpdate", dataUpdate > call.number(1));
        data.addProperty("lastUpdate", dataUpdate);
        JsonObject packageData = new JsonObject();
        packageData.addProperty("hasUpdate", app.packageTimestamp > call.number(3));
        packageData.addProperty("lastUpdate", app.packageTimestamp);
        JsonObject result = new JsonObject();
        result.add("version", version);
        result.add("data", data);
        result.add("package", packageData);
        return result;
    }

    /** [locale, lastDbUpdate, authToken]: the rows changed after lastDbUpdate. */
    private JsonElement getDeltaDb(Call call) throws RpcException {
        EventStore.App app = requireApp(call);
        return store.getData(app, call.string(0), call.number(1), call.attendeeId(), true);
    }

    private EventStore.App requireApp(Call call) throws RpcException {
        EventStore.App app = call.app();
        if (app == null) {
            throw new RpcException("404: the call names no known app");
        }
        return app;
    }

    // ---- login ----

    /**
     * [userName, password, getUserInfo, sessionId, UDID] → {"token", "attendee"}, or
     * {"error": …} for a wrong user name or password. When the request names no app, every
     * event's logins are tried in order.
     */
    private JsonElement login(Call call) {
        String userName = call.string(0).trim();
        for (EventStore.App app : call.namedApp != null ? Collections.singletonList(call.namedApp) : store.getApps()) {
            JsonObject login = findLogin(app, userName);
            if (login == null || !EventStore.str(login, "password", "").equals(call.string(1))) {
                continue;
            }
            String attendeeId = EventStore.str(login, "attendeeId", "");
            JsonObject result = new JsonObject();
            result.addProperty("token", store.openSession(app.getAppId(), attendeeId));
            JsonObject attendee = store.findAttendee(app, attendeeId);
            if (attendee != null && !"false".equals(call.string(2))) {
                result.add("attendee", attendee);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("appId", app.getAppId());
            entry.addProperty("attendeeId", attendeeId);
            entry.addProperty("analyticsSessionId", call.string(3));
            entry.addProperty("udid", call.string(4));
            store.record("logins", entry);
            return result;
        }
        JsonObject result = new JsonObject();
        result.addProperty("error", "ALERT_LOGIN_INCORRECT_MESSAGE");
        return result;
    }

    /** The login entry whose user name, or whose attendee's email, is the given name. */
    private JsonObject findLogin(EventStore.App app, String userName) {
        for (JsonElement element : app.logins) {
            JsonObject login = element.getAsJsonObject();
            JsonObject attendee = store.findAttendee(app, EventStore.str(login, "attendeeId", ""));
            if (userName.equalsIgnoreCase(EventStore.str(login, "userName", ""))
                    || (attendee != null && userName.equalsIgnoreCase(EventStore.str(attendee, "email", "")))) {
                return login;
            }
        }
        return null;
    }

    /** [email]: records a password reminder to the attendee ("mails"); {"error"} for an unknown address. */
    private JsonElement forgetPassword(Call call) {
        String email = call.string(0).trim();
        for (EventStore.App app : call.namedApp != null ? Collections.singletonList(call.namedApp) : store.getApps()) {
            JsonObject login = findLogin(app, email);
            if (login != null) {
                JsonObject mail = new JsonObject();
                mail.addProperty("appId", app.getAppId());
                mail.addProperty("to", email);
                mail.addProperty("attendeeId", EventStore.str(login, "attendeeId", ""));
                mail.addProperty("subject", "Password reminder");
                store.record("mails", mail);
                return new JsonObject();
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("error", "ALERT_EMAIL_NOT_FOUND");
        return result;
    }

    // ---- analytics and push ----

    /** [UDID, entries]: each entry is kept in the "analytics" record. */
    private JsonElement sendAnalytics(Call call) throws RpcException {
        if (call.params.size() < 2 || !call.params.get(1).isJsonArray()) {
            throw new RpcException("sendAnalytics needs [UDID, [entries]]");
        }
        JsonArray entries = call.params.get(1).getAsJsonArray();
        for (JsonElement element : entries) {
            JsonObject entry = element.isJsonObject() ? element.getAsJsonObject().deepCopy() : new JsonObject();
            entry.addProperty("udid", call.string(0));
            entry.addProperty("appId", call.app() == null ? "" : call.app().getAppId());
            store.record("analytics", entry);
        }
        JsonObject result = new JsonObject();
        result.addProperty("received", entries.size());
        return result;
    }

    /** [authToken, registrationId, bundleId, device, model, release]. */
    private JsonElement pushRegister(Call call) throws RpcException {
        if (call.string(1).isEmpty()) {
            throw new RpcException("pushRegister needs a registration id");
        }
        EventStore.App app = requireApp(call);
        JsonObject registration = new JsonObject();
        registration.addProperty("appId", app.getAppId());
        registration.addProperty("attendeeId", call.attendeeId() == null ? "" : call.attendeeId());
        registration.addProperty("bundleId", call.string(2));
        registration.addProperty("device", call.string(3));
        registration.addProperty("model", call.string(4));
        registration.addProperty("release", call.string(5));
        store.registerPush(call.string(1), registration);
        return new JsonObject();
    }

    /** [registrationId, bundleId]. */
    private JsonElement pushUnregister(Call call) {
        JsonObject result = new JsonObject();
        result.addProperty("removed", store.unregisterPush(call.string(0)));
        return result;
    }
}
