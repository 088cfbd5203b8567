/*
 * Static helper that sends one "open" usage event per call, carrying the item's id and type.
 */
package flipboard.analytics;

import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;

/**
 * Counts what the user opens.
 */
public final class Analytics {
    private Analytics() {
    }

    /**
     * item must be non-null, since its fields are read at once.
     */
    public static void trackOpen(FeedItem item) {
        UsageEvent event = new UsageEvent("open");
        event.put("id", item.id);
        event.put("type", item.type);
        event.send();
    }
}
