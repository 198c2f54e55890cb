// Stand-in for the event platform's backend (the real one can't be had): a small HTTP server on
// 127.0.0.1 (JDK com.sun.net.httpserver) that answers the app's JSON-RPC calls, event package,
// QR and file downloads, uploads, and admin calls for tests, from the data folder read by
// EventStore.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Paths below the RPC base (http://127.0.0.1:PORT/rpc); an optional first segment naming an app
 * ("/rpc/event1/getStatus") makes that app the one of the request:
 * <ul>
 * <li>POST &lt;method&gt;[/] — JSON-RPC {"id", "method", "params"} → {"id", "result", "error"}</li>
 * <li>GET package/&lt;appId&gt;?containerAppId=&amp;platform=&amp;locale=&amp;password= — the event package zip</li>
 * <li>GET event/&lt;appId&gt;[?…] — {"event": E}, the address a QR code carries</li>
 * <li>GET files/&lt;appId&gt;/&lt;path&gt; — a file of events/&lt;appId&gt;/files; GET uploads/&lt;name&gt; — an upload</li>
 * <li>POST upload[/…] — multipart upload, answered with the raw object {"url", "fields"}</li>
 * <li>admin/… — see handleAdmin</li>
 * </ul>
 * The app of an RPC call is the one named by the path, else by an "X-App-Id" header, else by the
 * Authorization header (decrypted with the server key of server.json, when one is set), else by
 * a token among the params, else the default app (the container).
 */
public final class EventServer {

    private HttpServer http;
    private ExecutorService executor;
    private final EventStore store;
    private final RpcMethods methods;
    private final String baseUrl;
    private final int port;
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private volatile CountDownLatch packageHold;

    private EventServer(File dataDir, int port) throws IOException {
        store = new EventStore(dataDir);
        methods = new RpcMethods(store);
        listen(port);
        this.port = http.getAddress().getPort();
        baseUrl = "http://127.0.0.1:" + this.port + "/rpc";
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/rpc", this::handle);
        http.start();
    }

    /** Starts a server on the data folder; port 0 takes a free port. */
    public static EventServer start(File dataDir, int port) throws IOException {
        return new EventServer(dataDir, port);
    }

    /** The RPC base, e.g. http://127.0.0.1:PORT/rpc. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPort() {
        return port;
    }

    public EventStore getStore() {
        return store;
    }

    /** The RPC methods, to register handlers of further methods. */
    public RpcMethods getMethods() {
        return methods;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Serves again on the same port after stop(), with the state kept (a server back from an outage). */
    public void restart() throws IOException {
        listen(port);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: EventServer <dataDir> [port]");
            System.exit(2);
        }
        EventServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Stand-in event server at " + server.getBaseUrl());
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().substring("/rpc".length());
            List<String> segments = new ArrayList<String>();
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(URLDecoder.decode(segment, "UTF-8"));
                }
            }
            EventStore.App pathApp = null;
            if (segments.size() > 1 && store.getApp(segments.get(0)) != null) {
                pathApp = store.getApp(segments.remove(0));
            }
            String route = segments.isEmpty() ? "" : segments.get(0);
            String verb = exchange.getRequestMethod();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (Boolean.getBoolean("standin.log")) {
                System.err.println("[stand-in server] " + verb + " " + exchange.getRequestURI());
            }
            boolean get = "GET".equals(verb) || "HEAD".equals(verb);
            if (route.equals("admin")) {
                handleAdmin(exchange, segments.size() > 1 ? segments.get(1) : "", query);
            } else if (get && route.equals("package") && segments.size() == 2) {
                sendPackage(exchange, segments.get(1), query);
            } else if (get && route.equals("event") && segments.size() == 2) {
                sendQrEvent(exchange, segments.get(1), query);
            } else if (get && route.equals("files") && segments.size() > 2) {
                sendFile(exchange, segments.get(1), String.join("/", segments.subList(2, segments.size())));
            } else if (get && route.equals("uploads") && segments.size() == 2) {
                byte[] upload;
                synchronized (uploads) {
                    upload = uploads.get(segments.get(1));
                }
                send(exchange, upload == null ? 404 : 200, contentType(segments.get(1)), upload == null ? new byte[0] : upload);
            } else if ("POST".equals(verb) && route.equals("upload")) {
                receiveUpload(exchange, pathApp);
            } else if ("POST".equals(verb) && segments.size() == 1) {
                handleRpc(exchange, route, pathApp);
            } else {
                sendText(exchange, 404, "text/plain", "404: nothing at " + exchange.getRequestURI());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendText(exchange, 500, "text/plain", "500: " + e);
        } finally {
            exchange.close();
        }
    }

    private void handleRpc(HttpExchange exchange, String pathMethod, EventStore.App pathApp) throws IOException {
        JsonObject reply = new JsonObject();
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            sendText(exchange, 400, "text/plain", "400: the body is not a JSON-RPC object");
            return;
        }
        reply.add("id", request.get("id"));
        String method = EventStore.str(request, "method", pathMethod);
        JsonArray params = request.has("params") && request.get("params").isJsonArray() ? request.getAsJsonArray("params") : new JsonArray();
        EventStore.App app = pathApp != null ? pathApp : requestApp(exchange);
        try {
            JsonElement result = methods.call(new RpcMethods.Call(store, method, params, app));
            reply.add("result", result);
            reply.add("error", null);
        } catch (RpcMethods.RpcException e) {
            reply.add("result", null);
            reply.addProperty("error", e.getMessage());
        }
        sendText(exchange, 200, "application/json; charset=UTF-8", reply.toString());
    }

    /**
     * The app named by the X-App-Id header, or by the Authorization header: Base64 of the AES/CBC
     * encryption of User-Agent + app id under the server key, followed by Base64 of the 16-byte IV.
     */
    private EventStore.App requestApp(HttpExchange exchange) {
        String appId = exchange.getRequestHeaders().getFirst("X-App-Id");
        if (appId != null) {
            return store.getApp(appId.trim());
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String key = store.getServerKey();
        if (authorization == null || key.isEmpty() || authorization.length() <= 24) {
            return null;
        }
        try {
            int split = authorization.length() - 24;
            byte[] iv = Base64.getDecoder().decode(authorization.substring(split));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(authorization.substring(0, split))), StandardCharsets.UTF_8);
            String userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            return store.getApp(userAgent != null && plain.startsWith(userAgent) ? plain.substring(userAgent.length()) : plain);
        } catch (Exception e) {
            System.err.println("[stand-in server] unreadable Authorization header: " + e);
            return null;
        }
    }

    // ---- downloads ----

    /** The package zip, built now from the event's data; 404 for no such event, 403 for a locked event without its password. */
    private void sendPackage(HttpExchange exchange, String appId, Map<String, String> query) throws IOException {
        EventStore.App app = store.getApp(appId);
        String containerAppId = query.get("containerAppId");
        if (app == null || app.isContainer() || "inactive".equals(app.status) || "archived".equals(app.status)
                || (containerAppId != null && !app.isListedBy(containerAppId))) {
            sendText(exchange, 404, "text/plain", "404: no event " + appId);
            return;
        }
        if (!app.getPassword().isEmpty() && !app.getPassword().equals(query.get("password"))) {
            sendText(exchange, 403, "text/plain", "403: the event " + appId + " is locked");
            return;
        }
        String locale = query.get("locale");
        if (locale == null || !app.locales.contains(locale)) {
            locale = app.getDefaultLocale();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        String globals = EventStore.read(new File(app.dir, "globals.xml"));
        for (Map.Entry<String, String> field : app.fields.entrySet()) {
            globals = globals.replaceFirst("(<field key=\"" + Pattern.quote(field.getKey()) + "\" value=\")[^\"]*",
                    "$1" + Matcher.quoteReplacement(field.getValue()));
        }
        putEntry(zip, "globals.xml", withBase(globals.replaceFirst("rpcUrl=\"[^\"]*\"", Matcher.quoteReplacement("rpcUrl=\"" + baseUrl + "\""))).getBytes(StandardCharsets.UTF_8));
        File artifacts = new File(app.dir, "artifacts");
        for (File file : EventStore.listFiles(artifacts)) {
            String name = "artifacts/" + artifacts.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
            putEntry(zip, name, Files.readAllBytes(file.toPath()));
        }
        JsonObject data = store.getData(app, locale, -1, null, false);
        putEntry(zip, "data/" + locale + ".json", withBase(data.toString()).getBytes(StandardCharsets.UTF_8));
        JsonObject userData = store.getData(app, locale, -1, null, true);
        if (userData.getAsJsonObject("userTables").size() > 0) {
            userData.remove("tables");
            putEntry(zip, "userdata.json", withBase(userData.toString()).getBytes(StandardCharsets.UTF_8));
        }
        JsonObject packageInfo = new JsonObject();
        packageInfo.addProperty("lastUpdate", app.packageTimestamp);
        putEntry(zip, "package.json", packageInfo.toString().getBytes(StandardCharsets.UTF_8));
        zip.close();
        JsonObject entry = new JsonObject();
        entry.addProperty("appId", appId);
        entry.addProperty("locale", locale);
        entry.addProperty("containerAppId", containerAppId == null ? "" : containerAppId);
        store.record("downloads", entry);
        CountDownLatch hold = packageHold;
        if (hold == null) {
            send(exchange, 200, "application/zip", bytes.toByteArray());
            return;
        }
        // held: the first half goes out, the rest when released (a slow network, for tests)
        byte[] content = bytes.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, content.length);
        OutputStream out = exchange.getResponseBody();
        out.write(content, 0, content.length / 2);
        out.flush();
        try {
            if (!hold.await(30, TimeUnit.SECONDS)) {
                return; // never released: the transfer breaks off
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        out.write(content, content.length / 2, content.length - content.length / 2);
        out.close();
    }

    /** While held, package downloads send half their bytes and wait for the release. */
    public void holdPackages(boolean hold) {
        CountDownLatch previous = packageHold;
        packageHold = hold ? new CountDownLatch(1) : null;
        if (previous != null) {
            previous.countDown();
        }
    }

    private static void putEntry(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    private void sendQrEvent(HttpExchange exchange, String appId, Map<String, String> query) throws IOException {
        EventStore.App app = store.getApp(appId);
        String containerAppId = query.get("containerAppId");
        if (app == null || app.isContainer() || "inactive".equals(app.status) || (containerAppId != null && !app.isListedBy(containerAppId))) {
            sendText(exchange, 404, "text/plain", "404: no event " + appId);
            return;
        }
        JsonObject result = new JsonObject();
        result.add("event", app.toCatalogueEntry());
        sendText(exchange, 200, "application/json; charset=UTF-8", result.toString());
    }

    private void sendFile(HttpExchange exchange, String appId, String path) throws IOException {
        EventStore.App app = store.getApp(appId);
        File folder = app == null ? null : new File(app.dir, "files");
        File file = folder == null ? null : new File(folder, path);
        if (file == null || !file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            sendText(exchange, 404, "text/plain", "404: no file " + path);
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String type = contentType(file.getName());
        if (type.startsWith("text/") || type.contains("json") || type.contains("xml")) {
            content = withBase(new String(content, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }
        JsonObject served = new JsonObject();
        served.addProperty("appId", appId);
        served.addProperty("path", path);
        store.record("files", served);
        send(exchange, 200, type, content);
    }

    // ---- uploads ----

    /** Keeps the parts of a multipart upload; the file part is served at uploads/&lt;n&gt;.&lt;ext&gt;. */
    private void receiveUpload(HttpExchange exchange, EventStore.App pathApp) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int boundaryAt = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (boundaryAt < 0) {
            sendText(exchange, 400, "text/plain", "400: not a multipart upload");
            return;
        }
        String boundary = "--" + contentType.substring(boundaryAt + 9).replace("\"", "").trim();
        String body = new String(readBody(exchange), StandardCharsets.ISO_8859_1);
        JsonObject fields = new JsonObject();
        String url = null;
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName == null) {
                fields.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                String stored;
                synchronized (uploads) {
                    stored = (uploads.size() + 1) + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
                    uploads.put(stored, content.getBytes(StandardCharsets.ISO_8859_1));
                }
                url = baseUrl + "/uploads/" + stored;
                fields.addProperty(name, url);
            }
        }
        EventStore.Session session = null;
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            session = session != null ? session : store.getSession(field.getValue().getAsString());
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("path", exchange.getRequestURI().getPath());
        entry.addProperty("appId", pathApp != null ? pathApp.getAppId() : session != null ? session.appId : "");
        entry.addProperty("attendeeId", session == null ? "" : session.attendeeId);
        entry.add("fields", fields);
        EngagementMethods.onUpload(store, store.record("uploads", entry));
        if (session != null && url != null && exchange.getRequestURI().getPath().endsWith("/profilePhoto")) {
            PeopleMethods.photoUploaded(store, store.getApp(session.appId), session.attendeeId, url);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("url", url);
        reply.add("fields", fields);
        sendText(exchange, 200, "application/json; charset=UTF-8", reply.toString());
    }

    private static String headerValue(String headers, String attribute) {
        Matcher matcher = Pattern.compile("[; ]" + attribute + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    // ---- admin ----

    /**
     * Admin calls for tests and manual runs (JSON bodies):
     * <ul>
     * <li>POST admin/change {appId, locale?, table, row, userTable?} — adds or replaces a row
     * with a new time (no locale: every locale) → {"timestamp"}</li>
     * <li>POST admin/status {appId, status?, upgradeType?, newPackage?} — sets the app's status
     * (active|inactive|archived), upgrade advice, or gives its package a new time</li>
     * <li>POST admin/field {appId, key, value} — sets a field of the event's configuration
     * (globals.xml) in the packages served from now on</li>
     * <li>POST admin/push {appId, message} — a push to every registration of the app → the push</li>
     * <li>POST admin/hold {hold} — while true, package downloads are held half way (holdPackages)</li>
     * <li>GET admin/pushes | analytics | calls | logins | mails | downloads | uploads | files (files served)
     * [?since=seq&amp;field=value…] — what was recorded → {"records": […]}</li>
     * <li>GET admin/registrations[?appId=] — push registrations</li>
     * <li>GET admin/qr?appId= — the text a QR code of the event carries</li>
     * </ul>
     */
    private void handleAdmin(HttpExchange exchange, String action, Map<String, String> query) throws IOException {
        JsonObject reply = new JsonObject();
        int status = 200;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JsonObject body = JsonParser.parseString(new String(readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
                if (action.equals("hold")) {
                    holdPackages(body.get("hold").getAsBoolean());
                    sendText(exchange, 200, "application/json; charset=UTF-8", body.toString());
                    return;
                }
                EventStore.App app = store.getApp(EventStore.str(body, "appId", ""));
                if (app == null) {
                    throw new IllegalArgumentException("unknown appId " + EventStore.str(body, "appId", ""));
                }
                if (action.equals("change")) {
                    reply.addProperty("timestamp", store.changeRow(app, EventStore.str(body, "locale", null),
                            body.has("userTable") && body.get("userTable").getAsBoolean(),
                            EventStore.str(body, "table", ""), body.getAsJsonObject("row")));
                } else if (action.equals("status")) {
                    store.setStatus(app, EventStore.str(body, "status", null), EventStore.str(body, "upgradeType", null),
                            body.has("newPackage") && body.get("newPackage").getAsBoolean());
                    reply.addProperty("status", app.status);
                    reply.addProperty("upgradeType", app.upgradeType);
                    reply.addProperty("packageLastUpdate", app.packageTimestamp);
                } else if (action.equals("field")) {
                    app.fields.put(EventStore.str(body, "key", ""), EventStore.str(body, "value", ""));
                    reply = body;
                } else if (action.equals("push")) {
                    JsonObject push = new JsonObject();
                    push.addProperty("appId", app.getAppId());
                    push.addProperty("message", EventStore.str(body, "message", ""));
                    JsonArray registrationIds = new JsonArray();
                    for (JsonElement registration : store.getPushRegistrations(app.getAppId())) {
                        registrationIds.add(registration.getAsJsonObject().get("registrationId"));
                    }
                    push.add("registrationIds", registrationIds);
                    reply = store.record("pushes", push);
                } else {
                    throw new IllegalArgumentException("unknown admin call " + action);
                }
            } else if (action.equals("registrations")) {
                reply.add("records", store.getPushRegistrations(query.get("appId")));
            } else if (action.equals("qr")) {
                reply.addProperty("text", baseUrl + "/event/" + query.get("appId"));
            } else if (!action.isEmpty()) {
                Map<String, String> filter = new HashMap<String, String>(query);
                String since = filter.remove("since");
                reply.add("records", store.getRecords(action, since == null ? 0 : Long.parseLong(since), filter));
            } else {
                throw new IllegalArgumentException("no admin call named");
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = new JsonObject();
            reply.addProperty("error", e.getMessage());
        }
        sendText(exchange, status, "application/json; charset=UTF-8", reply.toString());
    }

    // ---- HTTP helpers ----

    private String withBase(String text) {
        return text.replace(EventStore.BASE_PLACEHOLDER, baseUrl);
    }

    private void sendText(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, withBase(text).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(content.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        OutputStream out = exchange.getResponseBody();
        out.write(content);
        out.close();
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        for (String[] type : Arrays.asList(new String[][]{{".png", "image/png"}, {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"},
                {".gif", "image/gif"}, {".pdf", "application/pdf"}, {".html", "text/html; charset=UTF-8"},
                {".json", "application/json; charset=UTF-8"}, {".xml", "text/xml; charset=UTF-8"}, {".txt", "text/plain; charset=UTF-8"}})) {
            if (lower.endsWith(type[0])) {
                return type[1];
            }
        }
        return "application/octet-stream";
    }
}
