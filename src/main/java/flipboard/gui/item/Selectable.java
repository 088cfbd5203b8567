/*
 * BasicItemView implements this by storing a highlight flag and returning its bound item.
 */
package flipboard.gui.item;

import flipboard.model.FeedItem;

/**
 * A view that shows one item and can be highlighted as selected.
 */
public interface Selectable {
    FeedItem getFeedItem();

    void setHighlighted(boolean highlighted);

    boolean isHighlighted();
}
