/*
 * Chooses how an item's detail is presented, using the item's links and the screen size. A detail
 * link wins over a source address, and only the detail-link case looks at the screen.
 */
package flipboard.util;

import android.content.Context;

import flipboard.model.FeedItem;

/**
 * Picks how an item's detail is shown.
 */
public final class DetailRouting {
    private DetailRouting() {
    }

    /**
     * A detail link shows as magazine pages on a large screen, else as a web page; an item without
     * one shows its source's page, if it has one.
     */
    public static DetailType getDetailType(Context context, FeedItem item) {
        if (item.detailLink != null) {
            // The split is a smallest width of 600 dp: a 720 dp tablet gets FLIPMAG and a 360 dp
            // phone gets WEB.
            return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? DetailType.FLIPMAG : DetailType.WEB;
        }
        return item.sourceURL != null ? DetailType.WEB : DetailType.NONE;
    }
}
