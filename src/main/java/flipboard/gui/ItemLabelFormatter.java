/*
 * Static helpers that turn an item or a service into label text.
 */
package flipboard.gui;

import android.content.Context;

import flipboard.model.FeedItem;

/**
 * Builds the short labels shown with an item.
 */
public final class ItemLabelFormatter {
    private ItemLabelFormatter() {
    }

    /**
     * The item's label when it asks for one to be shown, else null.
     */
    public static String getLabel(Context context, FeedItem item) {
        // Returns null both when showLabel is false and when labelText is null.
        return item.showLabel ? item.labelText : null;
    }

    /**
     * The like entry's label: "Like on" the service.
     */
    public static String getLikeLabel(Context context, flipboard.model.ServiceInfo serviceInfo) {
        // serviceInfo must be non-null.
        return context.getString(flipboard.app.Str.like_label, serviceInfo.getName());
    }
}
