/*
 * Collects properties in insertion order; send copies the type, duration and properties into a
 * request body that a background task posts to /v1/usage. Failures are only logged. startTime is
 * taken when the event is made, and duration stays 0 unless a caller sets it.
 */
package flipboard.io;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import flipboard.service.FlipboardManager;
import flipboard.util.DisplayFormats;

/**
 * One usage event: a type, its properties and a duration, sent to the server's usage log.
 */
public class UsageEvent {
    public final String eventType;
    public final long startTime = System.currentTimeMillis();
    public long duration;
    final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public UsageEvent(String eventType) {
        this.eventType = eventType;
    }

    public void put(String key, Object value) {
        properties.put(key, value);
    }

    public void setService(String service) {
        put("service", service);
    }

    /**
     * The item the event is about: its id and its own service; null leaves the event as it is.
     */
    public void setItem(flipboard.model.FeedItem item) {
        // A null item adds nothing; otherwise both keys are written, even when the item's values
        // are null.
        if (item != null) {
            put("itemId", item.id);
            put("itemService", item.service);
        }
    }

    public void putAll(Bundle extras) {
        // Every Bundle entry becomes a property, replacing any earlier one with the same key.
        for (String key : extras.keySet()) {
            put(key, extras.get(key));
        }
    }

    /**
     * Posts the event to the server's usage log in the background.
     */
    public void send() {
        final Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("event", eventType);
        body.put("duration", duration);
        // Copied so that puts after send do not change what is posted.
        body.put("properties", new LinkedHashMap<String, Object>(properties));
        FlipboardManager.instance.postBackground(new Runnable() {
            public void run() {
                try {
                    FlipboardManager.instance.request("/v1/usage", body);
                } catch (Exception e) {
                    DisplayFormats.main.error(e);
                }
            }
        });
    }

    /**
     * Records content the app received but could not show.
     */
    public static void submitUnwanted(String what) {
        UsageEvent event = new UsageEvent("unwanted");
        event.put("type", what);
        event.send();
    }

    public static void recordSimple(String id) {
        UsageEvent event = new UsageEvent("event");
        event.put("id", id);
        event.send();
    }
}
