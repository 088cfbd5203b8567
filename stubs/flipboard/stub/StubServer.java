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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

    public StubServer(File dataFile, int port) throws IOException {
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        state = gson.fromJson(Files.readString(dataFile.toPath()), new TypeToken<Map<String, Object>>() { }.getType());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        routes();
    }

    /** Each path that the app calls, and what it does to the state. */
    void routes() {
        route("/v1/user", (q, b) -> state.get("user"));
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
