/*
 * Decides, per item, whether the metered service's paywall lets it be read. It combines a cached
 * subscription answer with the set of item ids already viewed. getState only reads; countView
 * calls it and, only on COUNTED, stores the item id in the shared preferences under VIEWED_KEY
 * plus the service name. The subscription cache starts empty: the first isSubscribed call records
 * false and posts refreshSubscription to a background thread, whose answer replaces that false for
 * later calls. Items of any other service are always UNLIMITED.
 */
package flipboard.util;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The meter of the "nytimes" service: a reader who is not a subscriber gets FREE_VIEWS articles,
 * then the roadblock. The articles viewed are kept in the app's settings; whether the reader
 * subscribes is asked of the server's billing call, and is "no" until it answers.
 */
public final class PaywallUtil {
    public static final String METERED_SERVICE = "nytimes";
    public static final int FREE_VIEWS = 10;
    static final String VIEWED_KEY = "paywall_viewed_";
    /**
     * Maps a service name to its billing answer. It is a ConcurrentHashMap because
     * refreshSubscription writes it from a background thread while getState reads it.
     */
    static final Map<String, Boolean> subscribed = new ConcurrentHashMap<String, Boolean>();

    private PaywallUtil() {
    }

    /**
     * When contentService is set, it is the service the paywall judges, ahead of service.
     */
    static String getService(FeedItem item) {
        return item.contentService != null ? item.contentService : item.service;
    }

    public static PaywallState getState(Context context, FeedItem item) {
        // A null item, or an item of another service, is never metered.
        if (item == null || !METERED_SERVICE.equals(getService(item))) {
            return PaywallState.UNLIMITED;
        }
        if (isSubscribed(METERED_SERVICE)) {
            return PaywallState.UNLIMITED;
        }
        Set<String> viewed = getViewed(METERED_SERVICE);
        // An id already in the set stays readable even when the set is full. With FREE_VIEWS at
        // 10, nine viewed ids let a new item through as COUNTED, while ten viewed ids without this
        // one give NONE.
        if (viewed.contains(item.id) || viewed.size() < FREE_VIEWS) {
            return PaywallState.COUNTED;
        }
        return PaywallState.NONE;
    }

    /**
     * Counts a metered item as viewed, once per item, while free views are left.
     */
    public static void countView(Context context, FeedItem item) {
        if (getState(context, item) != PaywallState.COUNTED) {
            return;
        }
        // The set from getStringSet is copied before adding, because SharedPreferences requires
        // the returned set to stay unchanged. add returns false for an id already counted, so
        // nothing is written twice.
        Set<String> viewed = new HashSet<String>(getViewed(METERED_SERVICE));
        if (viewed.add(item.id)) {
            SharedPreferences.Editor editor = FlipboardManager.instance.prefs.edit();
            editor.putStringSet(VIEWED_KEY + METERED_SERVICE, viewed);
            editor.apply();
        }
    }

    /**
     * Gives an empty set when nothing has been stored for service.
     */
    static Set<String> getViewed(String service) {
        return FlipboardManager.instance.prefs.getStringSet(VIEWED_KEY + service, new HashSet<String>());
    }

    /**
     * The last answer of the billing call; the first ask starts the call and answers no.
     */
    static boolean isSubscribed(final String service) {
        Boolean answer = subscribed.get(service);
        if (answer == null) {
            // Storing false before posting means later calls read false from the map instead of
            // starting another request while the first is running.
            subscribed.put(service, Boolean.FALSE);
            FlipboardManager.instance.postBackground(new Runnable() {
                public void run() {
                    refreshSubscription(service);
                }
            });
            return false;
        }
        return answer;
    }

    /**
     * Asks the server's billing call whether the reader subscribes to service. Blocks.
     */
    public static boolean refreshSubscription(String service) {
        boolean paid = false;
        try {
            paid = FlipboardManager.instance.request(FlipboardManager.url("/v1/billing/subscription", "service", service), null).getBoolean("paid");
        } catch (Exception e) {
            DisplayFormats.main.error(e);
        }
        subscribed.put(service, paid);
        return paid;
    }
}
