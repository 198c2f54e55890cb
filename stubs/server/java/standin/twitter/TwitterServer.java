// Stand-in for the Twitter API (twitter.com can't be reached here): the REST 1.1 and OAuth 1.0a
// endpoints twitter4j 4.0.7 calls for the app's Twitter component, on the JDK's HTTP server on
// loopback. It keeps users, statuses, follows and favourites (seeded from data/twitter/twitter.json),
// searches the stored statuses, and stores posts, retweets, favourites and follows. Sign-in is a
// plain stand-in: the authorize page signs in a user of its data (the one named by screen_name,
// else the first) without a password and sends the browser to the callback with a verifier.
// Requests are made as the user whose token the OAuth header carries; signatures are not checked.
package standin.twitter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterServer {

    /** A stored status; retweetOf is the id of the retweeted status, or 0. */
    public static final class Tweet {
        public final long id;
        public final long userId;
        public final String text;
        public final long createdAt;
        public final long inReplyTo;
        public final long retweetOf;

        Tweet(long id, long userId, String text, long createdAt, long inReplyTo, long retweetOf) {
            this.id = id;
            this.userId = userId;
            this.text = text;
            this.createdAt = createdAt;
            this.inReplyTo = inReplyTo;
            this.retweetOf = retweetOf;
        }
    }

    private static final Pattern OAUTH_PARAM = Pattern.compile("(oauth_[a-z_]+)=\"([^\"]*)\"");

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Map<Long, JsonObject> users = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, Tweet> tweets = new LinkedHashMap<Long, Tweet>();
    private final Set<String> follows = new HashSet<String>();
    private final Set<String> favorites = new HashSet<String>();
    /** token → secret, for request and access tokens. */
    private final Map<String, String> secrets = new HashMap<String, String>();
    /** request token → the user who signed in on the authorize page, and the verifier given. */
    private final Map<String, Long> authorizedUsers = new HashMap<String, Long>();
    private final Map<String, String> verifiers = new HashMap<String, String>();
    private final Map<String, Long> accessTokenUsers = new HashMap<String, Long>();
    private long nextId;

    private TwitterServer(File dataFile, int port) throws IOException {
        load(JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/twitter", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/twitter/";
    }

    /** Starts a server on the data file (data/twitter/twitter.json); port 0 takes a free port. */
    public static TwitterServer start(File dataFile, int port) throws IOException {
        return new TwitterServer(dataFile, port);
    }

    /** The base the app's TwitterEndpoints setting takes: REST under 1.1/, OAuth under oauth/. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: TwitterServer <data/twitter/twitter.json> [port]");
            System.exit(2);
        }
        TwitterServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Stand-in Twitter API at " + server.getBaseUrl());
    }

    // ---- state, for tests ----

    public synchronized boolean isFollowing(long sourceId, long targetId) {
        return follows.contains(sourceId + ">" + targetId);
    }

    public synchronized boolean isFavorited(long userId, long statusId) {
        return favorites.contains(userId + ">" + statusId);
    }

    /** The stored statuses of a user, newest first. */
    public synchronized List<Tweet> getTweetsOf(long userId) {
        List<Tweet> result = new ArrayList<Tweet>();
        for (Tweet tweet : tweets.values()) {
            if (tweet.userId == userId) {
                result.add(0, tweet);
            }
        }
        return result;
    }

    public synchronized long getUserId(String screenName) {
        for (JsonObject user : users.values()) {
            if (user.get("screen_name").getAsString().equalsIgnoreCase(screenName)) {
                return user.get("id").getAsLong();
            }
        }
        return -1;
    }

    private void load(JsonObject data) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            users.put(user.get("id").getAsLong(), user);
            nextId = Math.max(nextId, user.get("id").getAsLong());
        }
        for (JsonElement element : data.getAsJsonArray("statuses")) {
            JsonObject status = element.getAsJsonObject();
            long id = status.get("id").getAsLong();
            tweets.put(id, new Tweet(id, status.get("user_id").getAsLong(), status.get("text").getAsString(),
                    Instant.parse(status.get("created_at").getAsString()).toEpochMilli(),
                    status.has("in_reply_to_status_id") ? status.get("in_reply_to_status_id").getAsLong() : 0, 0));
            nextId = Math.max(nextId, id);
        }
        for (JsonElement pair : data.getAsJsonArray("follows")) {
            follows.add(pair.getAsJsonArray().get(0).getAsLong() + ">" + pair.getAsJsonArray().get(1).getAsLong());
        }
        for (JsonElement pair : data.getAsJsonArray("favorites")) {
            favorites.add(pair.getAsJsonArray().get(0).getAsLong() + ">" + pair.getAsJsonArray().get(1).getAsLong());
        }
    }

    // ---- dispatch ----

    private static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().substring("/twitter/".length());
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Map<String, String> oauth = new HashMap<String, String>();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization != null) {
                Matcher matcher = OAUTH_PARAM.matcher(authorization);
                while (matcher.find()) {
                    oauth.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
                }
            }
            System.err.println("[stand-in twitter] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (path.startsWith("oauth/")) {
                handleOAuth(exchange, path.substring("oauth/".length()), params, oauth);
                return;
            }
            if (!path.startsWith("1.1/") || !path.endsWith(".json")) {
                throw new Failure(404, 34, "Sorry, that page does not exist.");
            }
            JsonElement reply = rest(path.substring("1.1/".length(), path.length() - ".json".length()),
                    "POST".equals(exchange.getRequestMethod()), params, oauth.get("oauth_token"));
            send(exchange, 200, "application/json; charset=UTF-8", reply.toString());
        } catch (Failure failure) {
            JsonObject error = new JsonObject();
            error.addProperty("code", failure.code);
            error.addProperty("message", failure.getMessage());
            JsonArray errors = new JsonArray();
            errors.add(error);
            JsonObject reply = new JsonObject();
            reply.add("errors", errors);
            send(exchange, failure.status, "application/json; charset=UTF-8", reply.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "500: " + e);
        }
    }

    // ---- OAuth 1.0a ----

    private synchronized void handleOAuth(HttpExchange exchange, String step, Map<String, String> params,
            Map<String, String> oauth) throws IOException, Failure {
        if (step.equals("request_token")) {
            String token = "request-" + UUID.randomUUID();
            secrets.put(token, UUID.randomUUID().toString());
            callbacks.put(token, oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback")
                    : params.containsKey("oauth_callback") ? params.get("oauth_callback") : "oob");
            send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secrets.get(token)
                    + "&oauth_callback_confirmed=true");
        } else if (step.equals("authorize") || step.equals("authenticate")) {
            String token = params.get("oauth_token");
            if (token == null || !callbacks.containsKey(token)) {
                throw new Failure(401, 89, "Invalid or expired token.");
            }
            String screenName = params.get("screen_name");
            long userId = screenName != null ? getUserId(screenName) : users.keySet().iterator().next();
            if (userId < 0) {
                throw new Failure(404, 50, "User not found.");
            }
            String verifier = UUID.randomUUID().toString().substring(0, 8);
            authorizedUsers.put(token, userId);
            verifiers.put(token, verifier);
            exchange.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token="
                    + URLEncoder.encode(token, "UTF-8") + "&oauth_verifier=" + verifier);
            send(exchange, 302, "text/plain", "");
        } else if (step.equals("access_token")) {
            String token = oauth.get("oauth_token");
            String verifier = oauth.containsKey("oauth_verifier") ? oauth.get("oauth_verifier") : params.get("oauth_verifier");
            if (token == null || verifier == null || !verifier.equals(verifiers.get(token))) {
                throw new Failure(401, 89, "Invalid or expired token.");
            }
            long userId = authorizedUsers.remove(token);
            verifiers.remove(token);
            String accessToken = userId + "-" + UUID.randomUUID().toString().replace("-", "");
            secrets.put(accessToken, UUID.randomUUID().toString());
            accessTokenUsers.put(accessToken, userId);
            send(exchange, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + secrets.get(accessToken)
                    + "&user_id=" + userId + "&screen_name=" + users.get(userId).get("screen_name").getAsString());
        } else {
            throw new Failure(404, 34, "Sorry, that page does not exist.");
        }
    }

    private final Map<String, String> callbacks = new HashMap<String, String>();

    // ---- REST 1.1 ----

    private synchronized JsonElement rest(String resource, boolean post, Map<String, String> params, String token)
            throws Failure {
        if (resource.equals("search/tweets")) {
            return search(params);
        }
        if (resource.startsWith("statuses/show/") || resource.equals("statuses/show")) {
            return statusJson(tweet(resource.startsWith("statuses/show/") ? resource.substring("statuses/show/".length())
                    : params.get("id")), me(token, false));
        }
        if (resource.equals("users/show")) {
            return userJson(user(params), me(token, false));
        }
        if (resource.equals("friendships/show")) {
            long source = params.containsKey("source_id") ? Long.parseLong(params.get("source_id")) : getUserId(params.get("source_screen_name"));
            long target = params.containsKey("target_id") ? Long.parseLong(params.get("target_id")) : getUserId(params.get("target_screen_name"));
            if (!users.containsKey(source) || !users.containsKey(target)) {
                throw new Failure(404, 50, "User not found.");
            }
            JsonObject relationship = new JsonObject();
            relationship.add("source", relationshipSide(source, target));
            relationship.add("target", relationshipSide(target, source));
            JsonObject reply = new JsonObject();
            reply.add("relationship", relationship);
            return reply;
        }
        long me = me(token, true);
        if (resource.equals("account/verify_credentials")) {
            return userJson(users.get(me), me);
        }
        if (!post) {
            throw new Failure(404, 34, "Sorry, that page does not exist.");
        }
        if (resource.equals("statuses/update")) {
            String text = params.get("status");
            if (text == null || text.trim().isEmpty()) {
                throw new Failure(400, 170, "Missing required parameter: status.");
            }
            // Twitter counts a status by weighted characters, where a link counts as 23 and many
            // CJK characters count as two, and refuses a text that repeats the user's recent
            // status with error 187; this stub counts Java chars and stores duplicates.
            if (text.length() > 280) {
                throw new Failure(403, 186, "Tweet needs to be a bit shorter.");
            }
            long replyTo = params.containsKey("in_reply_to_status_id") ? Long.parseLong(params.get("in_reply_to_status_id")) : 0;
            Tweet tweet = new Tweet(++nextId, me, text, System.currentTimeMillis(), replyTo, 0);
            tweets.put(tweet.id, tweet);
            return statusJson(tweet, me);
        }
        if (resource.startsWith("statuses/retweet/")) {
            Tweet original = tweet(resource.substring("statuses/retweet/".length()));
            for (Tweet tweet : tweets.values()) {
                if (tweet.userId == me && tweet.retweetOf == original.id) {
                    throw new Failure(403, 327, "You have already retweeted this Tweet.");
                }
            }
            Tweet retweet = new Tweet(++nextId, me, "RT @" + users.get(original.userId).get("screen_name").getAsString()
                    + ": " + original.text, System.currentTimeMillis(), 0, original.id);
            tweets.put(retweet.id, retweet);
            return statusJson(retweet, me);
        }
        if (resource.equals("favorites/create") || resource.equals("favorites/destroy")) {
            Tweet tweet = tweet(params.get("id"));
            boolean create = resource.endsWith("create");
            if (create != !favorites.contains(me + ">" + tweet.id)) {
                throw create ? new Failure(403, 139, "You have already favorited this status.")
                        : new Failure(404, 144, "No status found with that ID.");
            }
            if (create) {
                favorites.add(me + ">" + tweet.id);
            } else {
                favorites.remove(me + ">" + tweet.id);
            }
            return statusJson(tweet, me);
        }
        if (resource.equals("friendships/create") || resource.equals("friendships/destroy")) {
            JsonObject user = user(params);
            long target = user.get("id").getAsLong();
            if (resource.endsWith("create")) {
                // Twitter refuses a request to follow oneself with error 158; this stub stores a
                // self-follow like any other, so it then shows up in the counts userJson gives.
                follows.add(me + ">" + target);
            } else {
                follows.remove(me + ">" + target);
            }
            return userJson(user, me);
        }
        throw new Failure(404, 34, "Sorry, that page does not exist.");
    }

    /**
     * q: terms joined by " OR " (each term's words must all be in the text, hashtags matched as
     * whole words, case ignored), plus operators such as exclude:replies; newest first, at most
     * count (default 15), only ids up to max_id when given.
     */
    private JsonObject search(Map<String, String> params) throws Failure {
        String q = params.get("q");
        if (q == null || q.trim().isEmpty()) {
            throw new Failure(400, 25, "Query parameters are missing.");
        }
        boolean excludeReplies = false;
        List<List<String>> terms = new ArrayList<List<String>>();
        for (String term : q.split("\\s+OR\\s+")) {
            List<String> words = new ArrayList<String>();
            for (String word : term.trim().split("\\s+")) {
                if (word.equalsIgnoreCase("exclude:replies")) {
                    excludeReplies = true;
                } else if (!word.isEmpty() && !word.contains(":")) {
                    words.add(word.toLowerCase(Locale.US));
                }
            }
            if (!words.isEmpty()) {
                terms.add(words);
            }
        }
        // Twitter's standard search caps count at 100; this stub takes any count it is sent.
        int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : 15;
        long maxId = params.containsKey("max_id") ? Long.parseLong(params.get("max_id")) : Long.MAX_VALUE;
        List<Tweet> found = new ArrayList<Tweet>();
        // Twitter's standard search reaches back only about seven days; this stub matches every
        // stored status whatever its createdAt.
        for (Tweet tweet : tweets.values()) {
            if (tweet.id <= maxId && !(excludeReplies && tweet.inReplyTo != 0) && matches(tweet.text, terms)) {
                found.add(tweet);
            }
        }
        found.sort((a, b) -> Long.compare(b.id, a.id));
        JsonArray statuses = new JsonArray();
        for (Tweet tweet : found.subList(0, Math.min(count, found.size()))) {
            statuses.add(statusJson(tweet, -1));
        }
        JsonObject metadata = new JsonObject();
        // Twitter measures completed_in and fills refresh_url with a query for newer results; here
        // completed_in is fixed, refresh_url is empty and since_id is always 0.
        metadata.addProperty("completed_in", 0.001);
        metadata.addProperty("max_id", found.isEmpty() ? 0 : found.get(0).id);
        metadata.addProperty("max_id_str", String.valueOf(found.isEmpty() ? 0 : found.get(0).id));
        metadata.addProperty("query", q);
        metadata.addProperty("refresh_url", "");
        metadata.addProperty("count", count);
        metadata.addProperty("since_id", 0);
        metadata.addProperty("since_id_str", "0");
        if (found.size() > count) {
            try {
                metadata.addProperty("next_results", "?max_id=" + (found.get(count - 1).id - 1) + "&q="
                        + URLEncoder.encode(q, "UTF-8") + "&count=" + count);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("statuses", statuses);
        reply.add("search_metadata", metadata);
        return reply;
    }

    private static boolean matches(String text, List<List<String>> terms) {
        Set<String> words = new HashSet<String>();
        for (String word : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}#@_]+")) {
            words.add(word);
        }
        for (List<String> term : terms) {
            if (words.containsAll(term)) {
                return true;
            }
        }
        return false;
    }

    private long me(String token, boolean required) throws Failure {
        Long userId = token == null ? null : accessTokenUsers.get(token);
        if (userId == null && required) {
            throw new Failure(401, 89, "Invalid or expired token.");
        }
        return userId == null ? -1 : userId;
    }

    private Tweet tweet(String id) throws Failure {
        Tweet tweet = null;
        try {
            tweet = tweets.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            // answered below
        }
        if (tweet == null) {
            throw new Failure(404, 144, "No status found with that ID.");
        }
        return tweet;
    }

    private JsonObject user(Map<String, String> params) throws Failure {
        long id = params.containsKey("user_id") ? Long.parseLong(params.get("user_id"))
                : params.containsKey("screen_name") ? getUserId(params.get("screen_name")) : -1;
        if (!users.containsKey(id)) {
            throw new Failure(404, 50, "User not found.");
        }
        return users.get(id);
    }

    // ---- JSON shapes twitter4j reads ----

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private JsonObject statusJson(Tweet tweet, long viewer) {
        JsonObject status = new JsonObject();
        status.addProperty("id", tweet.id);
        status.addProperty("id_str", String.valueOf(tweet.id));
        status.addProperty("text", tweet.text);
        status.addProperty("created_at", date(tweet.createdAt));
        // source is always web and lang always en in this stub, where Twitter gives the client
        // that posted the status and a detected language.
        status.addProperty("source", "web");
        status.addProperty("truncated", false);
        // Twitter sends null here for a status that replies to nothing; this stub sends -1.
        status.addProperty("in_reply_to_status_id", tweet.inReplyTo == 0 ? -1 : tweet.inReplyTo);
        if (tweet.inReplyTo != 0 && tweets.containsKey(tweet.inReplyTo)) {
            long author = tweets.get(tweet.inReplyTo).userId;
            status.addProperty("in_reply_to_user_id", author);
            status.addProperty("in_reply_to_screen_name", users.get(author).get("screen_name").getAsString());
        }
        long counted = tweet.retweetOf != 0 ? tweet.retweetOf : tweet.id;
        int favoriteCount = 0;
        for (String favorite : favorites) {
            if (favorite.endsWith(">" + counted)) {
                favoriteCount++;
            }
        }
        int retweetCount = 0;
        boolean retweeted = false;
        for (Tweet other : tweets.values()) {
            if (other.retweetOf == counted) {
                retweetCount++;
                retweeted |= other.userId == viewer;
            }
        }
        status.addProperty("favorite_count", favoriteCount);
        status.addProperty("retweet_count", retweetCount);
        status.addProperty("favorited", viewer >= 0 && favorites.contains(viewer + ">" + counted));
        status.addProperty("retweeted", retweeted);
        status.addProperty("lang", "en");
        JsonObject entities = new JsonObject();
        JsonArray hashtags = new JsonArray();
        Matcher matcher = Pattern.compile("#(\\w+)").matcher(tweet.text);
        while (matcher.find()) {
            JsonObject hashtag = new JsonObject();
            hashtag.addProperty("text", matcher.group(1));
            JsonArray indices = new JsonArray();
            indices.add(matcher.start());
            indices.add(matcher.end());
            hashtag.add("indices", indices);
            hashtags.add(hashtag);
        }
        entities.add("hashtags", hashtags);
        // Twitter fills user_mentions, urls and symbols from the text; in this stub they are
        // always empty and only hashtags are found.
        entities.add("user_mentions", new JsonArray());
        entities.add("urls", new JsonArray());
        entities.add("symbols", new JsonArray());
        status.add("entities", entities);
        status.add("user", userJson(users.get(tweet.userId), viewer));
        if (tweet.retweetOf != 0 && tweets.containsKey(tweet.retweetOf)) {
            status.add("retweeted_status", statusJson(tweets.get(tweet.retweetOf), viewer));
        }
        return status;
    }

    private JsonObject userJson(JsonObject user, long viewer) {
        long id = user.get("id").getAsLong();
        JsonObject json = user.deepCopy();
        json.addProperty("id_str", String.valueOf(id));
        String image = user.has("profile_image_url") ? user.get("profile_image_url").getAsString() : "";
        json.addProperty("profile_image_url", image);
        json.addProperty("profile_image_url_https", image);
        // Every user gets the epoch as created_at here, while Twitter gives the date the account
        // was made; protected is always false whatever the account.
        json.addProperty("created_at", date(0));
        json.addProperty("protected", false);
        int followers = 0;
        int friends = 0;
        for (String follow : follows) {
            followers += follow.endsWith(">" + id) ? 1 : 0;
            friends += follow.startsWith(id + ">") ? 1 : 0;
        }
        int statuses = 0;
        for (Tweet tweet : tweets.values()) {
            statuses += tweet.userId == id ? 1 : 0;
        }
        json.addProperty("followers_count", followers);
        json.addProperty("friends_count", friends);
        json.addProperty("statuses_count", statuses);
        json.addProperty("following", viewer >= 0 && follows.contains(viewer + ">" + id));
        return json;
    }

    private JsonObject relationshipSide(long id, long other) {
        JsonObject side = new JsonObject();
        side.addProperty("id", id);
        side.addProperty("id_str", String.valueOf(id));
        side.addProperty("screen_name", users.get(id).get("screen_name").getAsString());
        side.addProperty("following", follows.contains(id + ">" + other));
        side.addProperty("followed_by", follows.contains(other + ">" + id));
        side.addProperty("can_dm", follows.contains(other + ">" + id));
        // blocking, muting, notifications_enabled, all_replies and marked_spam are fixed in this
        // stub, as no such state is stored, while Twitter reports each relationship's own
        // settings.
        side.addProperty("blocking", false);
        side.addProperty("muting", false);
        side.addProperty("notifications_enabled", false);
        side.addProperty("want_retweets", true);
        side.addProperty("all_replies", false);
        side.addProperty("marked_spam", false);
        return side;
    }

    // ---- HTTP helpers ----

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return result;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                result.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
