package flipboard.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the app's server, which can't be had here: a plain JDK HTTP server on loopback whose
 * state lives in memory, loaded at start from a JSON data file (see README). Calls that change
 * things change that state, and reads reflect it. Sign-in, ads and billing are plain stand-ins.
 * Start: java flipboard.stub.StubServer DATA_FILE [PORT]
 */
public class StubServer {
    public interface Route {
        /** query: the URL's parameters; body: the posted JSON object, or empty. Answers any JSON value. */
        Object handle(Map<String, String> query, Map<String, Object> body) throws Exception;
    }

    static final Gson gson = new GsonBuilder().serializeNulls().create();

    /** The whole state, as read from the data file. */
    public final Map<String, Object> state;
    final File dataDir;
    final HttpServer http;
    final Map<String, Route> routes = new LinkedHashMap<>();
    final ExecutorService executor = Executors.newCachedThreadPool();

    public StubServer(File dataFile, int port) throws IOException {
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        state = gson.fromJson(Files.readString(dataFile.toPath()), new TypeToken<Map<String, Object>>() { }.getType());
        state.remove("subscriptions"); // billing starts unpaid, whatever the data file says
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        routes();
    }

    /** Items in one page of a section's feed. */
    static final int FEED_PAGE = 12;

    /** Each path that the app calls, and what it does to the state. */
    void routes() {
        route("/v1/user", (q, b) -> state.get("user"));
        route("/v1/config", (q, b) -> state.get("config"));
        // the usage log: each event the app sends is kept under "usage"
        route("/v1/usage", (q, b) -> {
            list(state, "usage").add(b);
            return answer(true);
        });
        // magazines, sharing and section search
        route("/v1/social/compose", (q, b) -> {
            list(state, "posts").add(b);
            return answer(true, "id", "post-" + list(state, "posts").size());
        });
        route("/v1/curator/addItem", (q, b) -> {
            if (magazine(b.get("magazine")) == null) {
                return answer(false, "errormessage", "no such magazine");
            }
            list(map(state, "items"), (String) b.get("magazine")).add(b.get("item"));
            return answer(true);
        });
        route("/v1/curator/removeItem", (q, b) -> {
            boolean removed = magazine(b.get("magazine")) != null && list(map(state, "items"), (String) b.get("magazine"))
                    .removeIf(item -> b.get("item").equals(((Map<?, ?>) item).get("id")));
            return removed ? answer(true) : answer(false, "errormessage", "no such item");
        });
        route("/v1/curator/deleteMagazine", (q, b) -> {
            Map<String, Object> magazine = magazine(b.get("magazine"));
            if (magazine == null) {
                return answer(false, "errormessage", "no such magazine");
            }
            list(map(state, "user"), "magazines").remove(magazine);
            map(state, "items").remove(b.get("magazine"));
            return answer(true);
        });
        route("/v1/curator/updateMagazine", (q, b) -> {
            Map<String, Object> magazine = magazine(b.get("magazine"));
            if (magazine == null) {
                return answer(false, "errormessage", "no such magazine");
            }
            magazine.put("title", b.get("title"));
            return answer(true);
        });
        route("/v1/curator/magazines", (q, b) -> answer(true, "magazines", read(state.get("user"), "magazines")));
        route("/v1/social/shareTargets", (q, b) -> answer(true, "targets", read(state.get("shareTargets"), q.get("service"))));
        // medium: the first three items; full: all
        route("/v1/social/sectionList", (q, b) -> {
            List<Object> items = read(state.get("items"), q.get("sectionid"));
            return answer(true, "items", "medium".equals(q.get("mode")) ? items.subList(0, Math.min(3, items.size())) : items);
        });
        route("/v1/social/uploadImage", (q, b) -> {
            Map<String, Object> upload = new LinkedHashMap<>(b);
            upload.put("data", Base64.getDecoder().decode((String) b.get("data")).length);
            list(state, "uploads").add(upload);
            return answer(true, "id", "upload-" + list(state, "uploads").size());
        });
        // ads: a plain stand-in that hands out its inventory in turn and records every event in "adEvents"
        route("/v1/ads/query", (q, b) -> {
            adEvent(q.get("ad"), q.get("event"));
            List<Object> ads = list(state, "ads");
            return answer(true, "ad", ads.isEmpty() ? null : ads.get(adQueries++ % ads.size()));
        });
        route("/v1/ads/event", (q, b) -> answer(adEvent(q.get("ad"), q.get("event"))));
        route("/v1/ads/click", (q, b) -> answer(adEvent(q.get("ad"), "click")));
        // the detail screen: likes and read marks change the section's items; billing answers unpaid
        // unless the state's "subscriptions" says otherwise (only a test sets that)
        route("/v1/social/like", (q, b) -> {
            Map<String, Object> item = item(b.get("sectionId"), b.get("itemId"));
            if (item == null) {
                return answer(false, "errormessage", "no such item");
            }
            item.put("liked", b.get("liked"));
            return answer(true);
        });
        route("/v1/social/markRead", (q, b) -> {
            for (Object id : (List<?>) b.get("ids")) {
                Map<String, Object> item = item(b.get("sid"), id);
                if (item != null) {
                    item.put("markedRead", true);
                }
            }
            return answer(true);
        });
        // the section screen: a section's items a page at a time ("pageKey" is where the next
        // page starts), with the section's pageboxes
        route("/v1/sections/feed", (q, b) -> {
            List<Object> all = read(state.get("items"), q.get("sid"));
            int start = q.get("pageKey") == null ? 0 : Integer.parseInt(q.get("pageKey"));
            int end = Math.min(all.size(), start + FEED_PAGE);
            return answer(true, "items", new ArrayList<>(all.subList(Math.min(start, end), end)), "pageKey", String.valueOf(end),
                    "eof", end >= all.size(), "pageboxes", map(state, "pageboxes").get(q.get("sid")),
                    "contributors", sectionMeta(q.get("sid")) == null ? null : sectionMeta(q.get("sid")).get("contributors"),
                    "invite", read(state, "pendingInvites").stream().filter(invite -> q.get("sid").equals(((Map<?, ?>) invite).get("sectionid"))).findFirst().orElse(null));
        });
        // contributors: an invite makes the section shared and hands out a link; accepting it, or one of
        // the user's "pendingInvites" (which a section's feed hands out until then), adds the user
        route("/v1/contributors/invite", (q, b) -> {
            Map<String, Object> section = sectionMeta(b.get("sectionid"));
            if (section == null) {
                return answer(false, "errormessage", "no such section");
            }
            section.put("shared", true);
            List<Object> invites = list(state, "invites");
            String id = "invite-" + (invites.size() + 1);
            String code = "code-" + (invites.size() + 1);
            invites.add(new LinkedHashMap<>(Map.of("inviteId", id, "inviteCode", code, "sectionid", b.get("sectionid"))));
            String link = getBaseUrl() + "/invite/" + id + "?code=" + code;
            return answer(true, "result", Boolean.TRUE.equals(b.get("share")) ? link : b.get("sectionid"), "meta", Map.of("permalink", link));
        });
        route("/v1/contributors/accept", (q, b) -> {
            List<Object> invites = new ArrayList<>(list(state, "invites"));
            invites.addAll(read(state, "pendingInvites"));
            for (Object invite : invites) {
                Map<?, ?> found = (Map<?, ?>) invite;
                if (found.get("inviteId").equals(b.get("inviteid")) && found.get("inviteCode").equals(b.get("invitecode"))) {
                    read(state, "pendingInvites").remove(invite);
                    Map<String, Object> user = map(state, "user");
                    Map<String, Object> contributor = new LinkedHashMap<>();
                    contributor.put("username", user.get("uid"));
                    contributor.put("displayName", user.get("name"));
                    list(sectionMeta(found.get("sectionid")), "contributors").add(contributor);
                    return answer(true, "sectionid", found.get("sectionid"));
                }
            }
            return answer(false, "errormessage", "no such invite");
        });
        route("/v1/billing/subscription", (q, b) -> answer(true, "service", q.get("service"),
                "paid", state.get("subscriptions") instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) state.get("subscriptions")).get(q.get("service")))));
    }

    int adQueries;

    boolean adEvent(String ad, String event) {
        if (ad == null || event == null) {
            return false;
        }
        list(state, "adEvents").add(new LinkedHashMap<>(Map.of("ad", ad, "event", event)));
        return true;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> item(Object sectionId, Object itemId) {
        for (Object item : read(state.get("items"), String.valueOf(sectionId))) {
            if (((Map<String, Object>) item).get("id").equals(itemId)) {
                return (Map<String, Object>) item;
            }
        }
        return null;
    }

    /** The meta of one of the user's sections or magazines. */
    @SuppressWarnings("unchecked")
    Map<String, Object> sectionMeta(Object remoteId) {
        for (String key : new String[] {"sections", "magazines"}) {
            for (Object meta : read(state.get("user"), key)) {
                if (remoteId != null && remoteId.equals(((Map<String, Object>) meta).get("remoteId"))) {
                    return (Map<String, Object>) meta;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> magazine(Object remoteId) {
        for (Object magazine : read(state.get("user"), "magazines")) {
            if (remoteId != null && remoteId.equals(((Map<String, Object>) magazine).get("remoteId"))) {
                return (Map<String, Object>) magazine;
            }
        }
        return null;
    }

    /** A server answer: success, then the given keys and values. */
    public static Map<String, Object> answer(boolean success, Object... keysAndValues) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", success);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            answer.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return answer;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---- state helpers ----

    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> map(Map<String, Object> parent, String key) {
        Object value = parent.get(key);
        if (!(value instanceof Map)) {
            value = new LinkedHashMap<String, Object>();
            parent.put(key, value);
        }
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    public synchronized List<Object> list(Map<String, Object> parent, String key) {
        Object value = parent.get(key);
        if (!(value instanceof List)) {
            value = new ArrayList<Object>();
            parent.put(key, value);
        }
        return (List<Object>) value;
    }

    /** What parent (a map, or null) holds under key, or an empty list: unlike list, it adds nothing. */
    @SuppressWarnings("unchecked")
    static List<Object> read(Object parent, String key) {
        Object value = parent instanceof Map ? ((Map<String, Object>) parent).get(key) : null;
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    // ---- HTTP ----

    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                File file = new File(dataDir, "images/" + new File(path.substring(8)).getName());
                if (!file.isFile()) {
                    send(exchange, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                    send(exchange, 200, type, Files.readAllBytes(file.toPath()));
                }
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "application/json", "{\"success\":false,\"errormessage\":\"no such call\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> body = new LinkedHashMap<>();
            byte[] posted = exchange.getRequestBody().readAllBytes();
            if (posted.length > 0) {
                body = gson.fromJson(new String(posted, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() { }.getType());
            }
            Object answer;
            synchronized (this) {
                answer = route.handle(query(exchange.getRequestURI().getRawQuery()), body);
            }
            send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "application/json", gson.toJson(Map.of("success", false, "errormessage", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "stubs/data/server.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        StubServer server = new StubServer(data, port).start();
        System.out.println("stand-in server on " + server.getBaseUrl() + " with " + data);
    }
}
