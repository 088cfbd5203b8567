package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import flipboard.json.JsonMap;
import flipboard.util.DisplayFormats;

/**
 * The app's core: its settings, threads and every call to the server.
 */
public class FlipboardManager {
    public static FlipboardManager instance;
    public static final Gson gson = new Gson();
    /**
     * Where the server is: the "server_url" setting, else the flipboard.server system property.
     */
    public static final String SERVER_URL_KEY = "server_url";

    public final SharedPreferences prefs;
    public final Timer timer = new Timer("flipboard-timer", true);
    final Context appContext;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ExecutorService background = Executors.newCachedThreadPool();

    public FlipboardManager(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = appContext.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
    }

    public Context getAppContext() {
        return appContext;
    }

    // ---- threads ----

    public void post(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Runs r now when called on the main thread, else posts it there.
     */
    public void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public void postDelayed(long delayMillis, Runnable r) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public void postBackground(Runnable r) {
        background.execute(r);
    }

    /**
     * The thread check: logs a warning when where is reached off the main thread.
     */
    public void trace(String where) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DisplayFormats.main.warning("%s called off the main thread: %s", where, Thread.currentThread().getName());
        }
    }

    // ---- the server ----

    public String getBaseUrl() {
        return prefs.getString(SERVER_URL_KEY, System.getProperty("flipboard.server", "http://localhost:8765"));
    }

    /**
     * Calls the server: a GET when body is null, else a POST of body as JSON. Blocks; call it off the
     * main thread. The answer's JSON object, or an empty map for an empty answer.
     */
    public JsonMap request(String path, Object body) throws IOException {
        byte[] answer = fetch(getBaseUrl() + path, body == null ? null : gson.toJson(body));
        JsonMap map = answer.length == 0 ? null : gson.fromJson(new String(answer, StandardCharsets.UTF_8), JsonMap.class);
        return map == null ? new JsonMap() : map;
    }

    /**
     * The same as request, with the answer bound to type.
     */
    public <T> T request(String path, Object body, Class<T> type) throws IOException {
        return gson.fromJson(gson.toJson(request(path, body)), type);
    }

    public static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    /**
     * Fetches url (a path is taken relative to the base URL); with a body, POSTs it as JSON.
     */
    public byte[] fetch(String url, String body) throws IOException {
        if (url.startsWith("/")) {
            url = getBaseUrl() + url;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
