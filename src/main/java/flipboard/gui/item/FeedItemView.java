/*
 * Lets callers get the item a detail page shows, whatever type of view the page is.
 */
package flipboard.gui.item;

import flipboard.model.FeedItem;

/**
 * A detail page that shows one item.
 */
public interface FeedItemView {
    FeedItem getItem();
}
