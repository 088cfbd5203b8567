/*
 * Uses the item-less constructor, so the base class loads no URL. It then sets the item and loads
 * the item's RSS HTML itself.
 */
package flipboard.gui.item;

import android.content.Context;

import flipboard.model.FeedItem;

/**
 * A detail page for an RSS item: the item's text, with links resolved against its base URL.
 */
public class RssDetailView extends WebDetailView {
    public RssDetailView(Context context, FeedItem item) {
        super(context);
        this.item = item;
        webView.loadDataWithBaseURL(item.rssBaseURL, item.rssText, "text/html", "utf-8", null);
    }
}
