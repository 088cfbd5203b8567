/*
 * Sends a "widget" usage event with action openItem, the section and item ids, and the widget id
 * read from the intent. The widget id is INVALID_APPWIDGET_ID when the intent carries none.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import flipboard.io.UsageEvent;

/**
 * The home-screen widget's side in the app: records the items opened from it.
 */
public final class FlipboardWidgetManager {
    private FlipboardWidgetManager() {
    }

    public static void onItemOpened(Intent intent, String sectionId, String itemId) {
        UsageEvent event = new UsageEvent("widget");
        event.put("action", "openItem");
        event.put("widgetId", intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
        event.put("sectionIdentifier", sectionId);
        event.put("itemId", itemId);
        event.send();
    }
}
