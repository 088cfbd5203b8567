/*
 * Holds the app's settings, the resumed activity, a main-thread Handler, a cached background pool
 * and a daemon Timer, and makes every server call. All traffic funnels through fetch, which does
 * one blocking HTTP GET or JSON POST. request parses the bytes into a JsonMap, and background runs
 * request on the pool and routes the answer by its "success" flag. The send, query, report and
 * call helpers adapt that route to each callback type, and the public magazine, sharing, ad and
 * invite methods only build a path or field map for them. User, Config and SectionStore load
 * lazily under this object's lock.
 */
package flipboard.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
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
import flipboard.api.ApiResponse;
import flipboard.data.StringMap;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.ServiceInfo;
import flipboard.model.ShareTargetList;
import flipboard.model.Config;
import flipboard.model.User;
import flipboard.util.DisplayFormats;

/**
 * The app's core: its settings, threads and every call to the server.
 */
public class FlipboardManager {
    /**
     * Nothing in this class assigns it, yet User and other callers dereference it directly, so it
     * must be set first.
     */
    public static FlipboardManager instance;
    /**
     * One shared Gson serves every bind here and User's section adapter; a Gson instance may be
     * shared across threads.
     */
    public static final Gson gson = new Gson();
    /**
     * Where the server is: the "server_url" setting, else the flipboard.server system property.
     */
    public static final String SERVER_URL_KEY = "server_url";
    /**
     * Set on a low-RAM device: the app then saves memory and bandwidth.
     */
    public static boolean lowMemoryMode;
    /**
     * Hides the curator button on items.
     */
    public static boolean curatorHidden;

    public final SharedPreferences prefs;
    /**
     * The true flag makes the timer's thread a daemon.
     */
    public final Timer timer = new Timer("flipboard-timer", true);
    /**
     * The "pinch_zoom" setting: a pinch on the flip pages zooms out to a grid of pages.
     */
    public boolean pinchZoomEnabled;
    final Context appContext;
    /**
     * Bound to the main looper, so everything posted through it runs on the UI thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts or reuses a thread for each task, so one slow request does not hold up
     * later ones.
     */
    final ExecutorService background = Executors.newCachedThreadPool();
    /**
     * Volatile because lifecycle callbacks write it on the main thread while other threads may
     * read it.
     */
    volatile Activity currentActivity;
    /**
     * User and Config are cached answers: null until getUser or getConfig first fills them, and
     * guarded by this object's lock.
     */
    User user;
    Config config;

    public FlipboardManager(Context context) {
        // Prefers the application context, so the manager keeps no activity alive through it. It
        // falls back to the given context when there is no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = appContext.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        // pinch_zoom defaults to off when never saved.
        pinchZoomEnabled = prefs.getBoolean("pinch_zoom", false);
        // Each construction overwrites the static flag with the platform's low-RAM check.
        lowMemoryMode = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
        // Only an Application can register lifecycle callbacks. Otherwise currentActivity stays
        // null and getCurrentContext always answers null.
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityResumed(Activity a) { currentActivity = a; }
                // Clears only when the paused activity is the current one, so a late pause of an
                // older activity cannot wipe out the one just resumed.
                public void onActivityPaused(Activity a) { if (currentActivity == a) currentActivity = null; }
                public void onActivityCreated(Activity a, Bundle b) { }
                public void onActivityStarted(Activity a) { }
                public void onActivityStopped(Activity a) { }
                public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                public void onActivityDestroyed(Activity a) { }
            });
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * The activity the user sees, or null when none is in front.
     */
    public Context getCurrentContext() {
        return currentActivity;
    }

    public Point getDisplaySize() {
        android.util.DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The signed-in user, fetched from the server on first use (blocks then); an empty user from then
     * on when the server can't be reached.
     */
    public synchronized User getUser() {
        // Only the first call fetches. Every later call returns the cached object, even after a
        // failed fetch, so the server is not asked again.
        if (user == null) {
            try {
                user = request("/v1/user", null, User.class);
            } catch (IOException e) {
                DisplayFormats.main.warning("no user: %s", e);
                // The fallback User has a null uid, so from then on the app treats the user as
                // anonymous.
                user = new User();
            }
        }
        return user;
    }

    /**
     * The server's settings, fetched on first use (blocks then), and its services taken into
     * serviceInfos; defaults from then on when the server can't be reached.
     */
    public synchronized Config getConfig() {
        if (config == null) {
            try {
                config = request("/v1/config", null, Config.class);
            } catch (IOException e) {
                DisplayFormats.main.warning("no config: %s", e);
                config = new Config();
            }
            // Runs after either outcome, so a fallback Config still registers any services it
            // holds; a null list is skipped.
            if (config.services != null) {
                for (ServiceInfo service : config.services) {
                    // A repeated id keeps the later entry. A null id would throw, since
                    // ConcurrentHashMap rejects null keys.
                    serviceInfos.put(service.id, service);
                }
            }
        }
        return config;
    }

    // ---- magazines, sharing, search and ads ----

    final java.util.Map<String, ServiceInfo> serviceInfos = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Field initializers run before the constructor body, so these two constructors receive this
     * while appContext and prefs are still unset.
     */
    final UploadManager uploadManager = new UploadManager(this);
    final SectionSearch sectionSearch = new SectionSearch(this);

    /**
     * The services the app knows, by id.
     */
    public java.util.Map<String, ServiceInfo> getServiceInfos() {
        // Returns the live map, not a copy; getConfig fills it on first use.
        return serviceInfos;
    }

    /**
     * The service called id (null means "flipboard"): the known one, else one with just its id.
     */
    public ServiceInfo getServiceInfo(String id) {
        // A null id is read as "flipboard". An unknown id gets a fresh ServiceInfo with only id
        // set; it is not stored, so each call builds a new one.
        ServiceInfo info = serviceInfos.get(id == null ? "flipboard" : id);
        if (info == null) {
            info = new ServiceInfo();
            info.id = id == null ? "flipboard" : id;
        }
        return info;
    }

    public UploadManager getUploadManager() {
        return uploadManager;
    }

    public SectionSearch getSectionSearch() {
        return sectionSearch;
    }

    /**
     * Posts a message to the share targets (the user's magazines among them).
     */
    public void compose(String message, String service, String title, java.util.List<String> shareTargets, String url,
                        Section section, ResultCallback callback) {
        // fields keeps insertion order. The section is sent as its meta's remoteId, or as null
        // when no section is given.
        send("/v1/social/compose", fields("message", message, "service", service, "title", title, "targets", shareTargets,
                "url", url, "section", section != null ? section.getMeta().remoteId : null), callback);
    }

    public void addItemToMagazine(User user, String magazineId, FeedItem item, ResultCallback callback) {
        // The whole item object is serialized here, while removeItemFromMagazine sends only
        // item.id.
        send("/v1/curator/addItem", fields("userid", user.uid, "magazine", magazineId, "item", item), callback);
    }

    public void removeItemFromMagazine(User user, String magazineId, FeedItem item, ResultCallback callback) {
        send("/v1/curator/removeItem", fields("userid", user.uid, "magazine", magazineId, "item", item.id), callback);
    }

    public void deleteMagazine(User user, String magazineId, ResultCallback callback) {
        send("/v1/curator/deleteMagazine", fields("userid", user.uid, "magazine", magazineId), callback);
    }

    public void updateMagazine(User user, String magazineId, String title, ResultCallback callback) {
        send("/v1/curator/updateMagazine", fields("userid", user.uid, "magazine", magazineId, "title", title), callback);
    }

    /**
     * Answers a ShareTargetList.
     */
    public void fetchShareTargets(User user, ServiceInfo service, ObjectCallback callback) {
        // A null key binds the whole answer to ShareTargetList; query accepts an answer without a
        // success flag.
        query(url("/v1/social/shareTargets", "userid", user.uid, "service", service.id), null, ShareTargetList.class, callback);
    }

    /**
     * Asks the ad server for an ad; the query also reports what became of the last one (unfilledAd
     * with its event). Answers an Ad, or null when there is none.
     */
    public void queryAd(User user, String key, String type, boolean resetCookie, int index, String unfilledAd, String event,
                        long time, int adPosition, String gridPosition, ObjectCallback callback) {
        // url leaves out parameters whose value is null, so a missing unfilledAd, event or grid
        // position just drops that parameter. Numbers and booleans go through String.valueOf, so
        // resetCookie true gives reset=true. The answer's "ad" field is bound to Ad.
        query(url("/v1/ads/query", "userid", user.uid, "key", key, "type", type, "reset", resetCookie, "index", index,
                "ad", unfilledAd, "event", event, "time", time, "position", adPosition, "grid", gridPosition), "ad", Ad.class, callback);
    }

    public void sendAdEvent(User user, String adId, String event, long time, RequestObserver observer) {
        // report fails the observer unless the answer's success is true; sendAdClick works the
        // same way.
        report(url("/v1/ads/event", "userid", user.uid, "ad", adId, "event", event, "time", time), observer);
    }

    public void sendAdClick(User user, String adId, long time, RequestObserver observer) {
        report(url("/v1/ads/click", "userid", user.uid, "ad", adId, "time", time), observer);
    }

    static java.util.Map<String, Object> fields(Object... keysAndValues) {
        java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
        // Arguments alternate key and value, and each key must be a String. An odd count throws on
        // reading past the last key, and a repeated key keeps the later value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * path with the non-null values as its query parameters, encoded.
     */
    public static String url(String path, Object... keysAndValues) {
        StringBuilder url = new StringBuilder(path);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Only values are encoded, and keys are appended as given.
            if (keysAndValues[i + 1] != null) {
                // The first kept pair opens the query with '?' and later ones use '&'; a path that
                // already holds '?' continues with '&'. For example, url("/a", "x", 1, "y", null,
                // "z", "b c") gives "/a?x=1&z=b+c".
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(keysAndValues[i]).append('=').append(encode(String.valueOf(keysAndValues[i + 1])));
            }
        }
        return url.toString();
    }

    /**
     * In the background: requests path (a POST of body unless null) and hands the answer to
     * onSuccess when its "success" is true (or, if lenient, absent), else its error message, or the
     * failure's, to onFailure.
     */
    private void background(String path, Object body, boolean lenient, java.util.function.Consumer<JsonMap> onSuccess,
                            java.util.function.Consumer<String> onFailure) {
        // The request and both callbacks run on a pool thread, never on the main thread.
        postBackground(() -> {
            try {
                JsonMap answer = request(path, body);
                // With lenient (used only by query), an answer lacking a success key is accepted
                // as well. send, report and call pass false, so they accept only a true success.
                if (answer.getBoolean("success") || lenient && !answer.containsKey("success")) {
                    onSuccess.accept(answer);
                } else {
                    // The server's errormessage field becomes the failure text.
                    onFailure.accept(answer.getString("errormessage"));
                }
            } catch (IOException e) {
                // Network errors, and HTTP statuses of 400 and up (fetch throws for those), reach
                // onFailure as the exception's message.
                onFailure.accept(e.getMessage());
            }
        });
    }

    /**
     * Posts body to path; a "success" answer goes to callback as strings.
     */
    void send(String path, Object body, ResultCallback callback) {
        background(path, body, false, answer -> {
            // Every value is flattened with String.valueOf, so nested objects and non-strings
            // arrive as text; a success answer's flag arrives as "true".
            StringMap result = new StringMap();
            for (java.util.Map.Entry<String, Object> entry : answer.entrySet()) {
                result.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            callback.onSuccess(result);
        }, callback::onFailure);
    }

    /**
     * Gets path and hands callback the answer (or its field key) bound to type.
     */
    void query(String path, String key, Class<?> type, ObjectCallback callback) {
        background(path, null, true, answer -> {
            // A key selects one field of the answer. The value is re-serialized and bound to type,
            // so a missing field gives onSuccess(null) rather than a failure.
            Object value = key == null ? answer : answer.get(key);
            callback.onSuccess(value == null ? null : gson.fromJson(gson.toJson(value), type));
        }, callback::onFailure);
    }

    void report(String path, RequestObserver observer) {
        // The whole answer is bound again as an ApiResponse for the observer.
        background(path, null, false, answer -> observer.onSuccess(gson.fromJson(gson.toJson(answer), ApiResponse.class)), observer::onFailure);
    }

    // ---- threads ----

    public void post(Runnable r) {
        // Always queues, even on the main thread, so r runs after the current main-thread task
        // finishes.
        mainHandler.post(r);
    }

    /**
     * Runs r now when called on the main thread, else posts it there.
     */
    public void runOnUiThread(Runnable r) {
        // Comparing loopers tells whether the caller is on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public void postDelayed(long delayMillis, Runnable r) {
        // The argument order is the reverse of Handler.postDelayed's.
        mainHandler.postDelayed(r, delayMillis);
    }

    public void postBackground(Runnable r) {
        background.execute(r);
    }

    /**
     * The thread check: logs a warning when where is reached off the main thread.
     */
    public void trace(String where) {
        // Only logs, and the caller continues either way.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DisplayFormats.main.warning("%s called off the main thread: %s", where, Thread.currentThread().getName());
        }
    }

    // ---- invites and audio ----

    public InviteState getInviteState() {
        // First run counts as done when the saved flag is set or the user is signed in. The first
        // getUser call may block on a server fetch.
        return new InviteState(prefs.getBoolean("first_run_done", false) || !getUser().isAnonymous(), getUser().isAnonymous());
    }

    public void saveInviteState(InviteState state) {
        // Only firstRunDone is stored, since anonymous is recomputed from the user each time.
        // apply writes the setting asynchronously.
        prefs.edit().putBoolean("first_run_done", state.firstRunDone).apply();
    }

    /**
     * Invites contributors to a section (making it collaborative); share asks for a link to share.
     */
    public void inviteContributors(String sectionId, String title, String ownerId, String message, String emails, boolean share, ShareCallback callback) {
        JsonMap body = new JsonMap();
        body.put("sectionid", sectionId);
        body.put("title", title);
        body.put("ownerid", ownerId);
        body.put("message", message);
        body.put("emails", emails);
        body.put("share", share);
        // The share flag travels in the body; the answer reaches callback through call.
        call("/v1/contributors/invite", body, callback);
    }

    public void acceptInvite(String inviteId, String inviteCode, ShareCallback callback) {
        JsonMap body = new JsonMap();
        body.put("inviteid", inviteId);
        body.put("invitecode", inviteCode);
        call("/v1/contributors/accept", body, callback);
    }

    /**
     * Posts body in the background; the answer goes to callback, failed when "success" is not true.
     */
    void call(final String path, final Object body, final ShareCallback callback) {
        // Method references require ShareCallback's onSuccess to accept a JsonMap and its
        // onFailure a String.
        background(path, body, false, callback::onSuccess, callback::onFailure);
    }

    public synchronized flipboard.service.audio.AudioPlayer getAudioPlayer() {
        // Synchronized on this manager, so concurrent calls through it create only one player in
        // the static field.
        if (flipboard.service.audio.AudioPlayer.player == null) {
            flipboard.service.audio.AudioPlayer.player = new flipboard.service.audio.AudioPlayer();
        }
        return flipboard.service.audio.AudioPlayer.player;
    }

    // ---- the section screen ----

    /**
     * Hides the badges of item views.
     */
    public static boolean hideBadges;
    /**
     * Skips the profile overlay over an empty profile feed.
     */
    public static boolean skipProfileOverlay;
    public boolean debugEnabled;
    public final State currentState = new State();
    final Settings settings = new Settings();

    /**
     * The user's display settings.
     */
    public static class Settings {
        /**
         * Seconds one page flip takes.
         */
        public float flipDuration = 0.3f;
        /**
         * Set when the widget shows stale items; the next item opened from it resets it.
         */
        public boolean widgetNeedsReset;
    }

    /**
     * The item the user opened last.
     */
    public static class LastItem {
        public String itemId;
        public String remoteId;
        public String sourceURL;
    }

    public final LastItem lastItem = new LastItem();

    /**
     * Has the home-screen widgets load their items again.
     */
    public void resetWidget() {
        // Clears the flag first, then broadcasts the standard widget update action. setPackage
        // limits the broadcast to this app's own receivers.
        settings.widgetNeedsReset = false;
        appContext.sendBroadcast(new android.content.Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(appContext.getPackageName()));
    }

    public Settings getSettings() {
        return settings;
    }
    /**
     * Built lazily by getSectionStore from the user's sections.
     */
    SectionStore sectionStore;
    /**
     * Holds the ids seen in viewedSectionId since the last flush. It is touched only inside the
     * synchronized recordView.
     */
    final java.util.List<String> viewedItemIds = new java.util.ArrayList<String>();
    String viewedSectionId;

    /**
     * What the user is looking at.
     */
    public static class State {
        public String sectionId;
    }

    /**
     * The sections the app knows, starting with the user's (fetched on first use; blocks then).
     */
    public synchronized SectionStore getSectionStore() {
        if (sectionStore == null) {
            // The first call may block on getUser's fetch; the store starts from the user's
            // section list as it stands then.
            sectionStore = new SectionStore(getUser().sections);
        }
        return sectionStore;
    }

    /**
     * Fetches the new items of each section marked for refresh, once the caller's turn on the main
     * thread is over (it may mark sections after this call).
     */
    public void updateSectionStore(final SectionStore store) {
        post(new Runnable() {
            public void run() {
                for (Section section : store.getItems()) {
                    // Sections are fetched on the main thread. This loop reads needsRefresh but
                    // does not clear it.
                    if (section.needsRefresh) {
                        section.fetchNew();
                    }
                }
            }
        });
    }

    /**
     * Gathers the items the user saw in a section; a null item (or another section) sends them to
     * the server as read.
     */
    public synchronized void recordView(Section section, FeedItem item) {
        String sectionId = section.getSectionId();
        // Flushes when ids are pending and the call ends a run, either by a null item or by a
        // different section. For example, items a and b in section S, then an item in T, sends
        // {sid:S, ids:[a,b]} and starts a new list for T.
        if (!viewedItemIds.isEmpty() && (item == null || !sectionId.equals(viewedSectionId))) {
            final JsonMap body = new JsonMap();
            body.put("sid", viewedSectionId);
            // Copied before the clear, because the request runs later on another thread and would
            // otherwise see an emptied list.
            body.put("ids", new java.util.ArrayList<String>(viewedItemIds));
            viewedItemIds.clear();
            postBackground(new Runnable() {
                public void run() {
                    try {
                        // The answer is ignored. A failure is only logged, and those ids are not
                        // sent again.
                        request("/v1/social/markRead", body);
                    } catch (IOException e) {
                        DisplayFormats.main.warning("mark read failed: %s", e);
                    }
                }
            });
        }
        if (item != null) {
            // Marks the item read locally at once, before the server hears of it.
            item.read = true;
            viewedSectionId = sectionId;
            viewedItemIds.add(item.id);
        }
    }

    /**
     * Loading or syncing the user's data: item taps wait meanwhile.
     */
    public boolean isLoading() {
        // Both checks always answer false here, so taps never wait.
        return false;
    }

    public boolean isSyncing() {
        return false;
    }

    /**
     * Items the user put in the shopping cart.
     */
    public int getCartCount() {
        // Read from settings, 0 when never saved.
        return prefs.getInt("cart_count", 0);
    }

    // ---- the server ----

    public String getBaseUrl() {
        // The saved setting wins, then the system property; with neither set, the default written
        // in this line is used.
        return prefs.getString(SERVER_URL_KEY, System.getProperty("flipboard.server", "http://localhost:8765"));
    }

    /**
     * Calls the server: a GET when body is null, else a POST of body as JSON. Blocks; call it off the
     * main thread. The answer's JSON object, or an empty map for an empty answer.
     */
    public JsonMap request(String path, Object body) throws IOException {
        // A null body makes fetch do a GET; any other body is serialized with the shared Gson and
        // POSTed.
        byte[] answer = fetch(getBaseUrl() + path, body == null ? null : gson.toJson(body));
        // An empty answer, or a literal JSON null, yields an empty map rather than null, so
        // callers can read fields without a null check.
        JsonMap map = answer.length == 0 ? null : gson.fromJson(new String(answer, StandardCharsets.UTF_8), JsonMap.class);
        return map == null ? new JsonMap() : map;
    }

    /**
     * The same as request, with the answer bound to type.
     */
    public <T> T request(String path, Object body, Class<T> type) throws IOException {
        // Binds through a JSON round trip: the map is serialized again and bound to type, and Gson
        // drops answer fields that type lacks.
        return gson.fromJson(gson.toJson(request(path, body)), type);
    }

    static String encode(String value) {
        // null encodes as the empty string, and spaces become '+' as in form encoding.
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    /**
     * Fetches url (a path is taken relative to the base URL); with a body, POSTs it as JSON.
     */
    public byte[] fetch(String url, String body) throws IOException {
        // Accepts either a full URL or a server path; request already prepends the base, so its
        // URLs arrive absolute.
        if (url.startsWith("/")) {
            url = getBaseUrl() + url;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows ten seconds to connect and thirty to read, given in milliseconds.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        try {
            if (body != null) {
                // The output flag and method must be set before getOutputStream opens the request.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if it has not gone yet and waits for the status.
            int code = connection.getResponseCode();
            // Any 4xx or 5xx status becomes an IOException naming the code and URL, such as "HTTP
            // 404 for ..."; the error body is not read.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Copies 8 KB at a time until read returns -1 at end of stream.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            }
        } finally {
            // Runs on every path, including thrown errors, so the connection is always released.
            connection.disconnect();
        }
    }
}
