/*
 * Holds each inner page as a child view and keeps only the current one visible. Hidden pages use
 * INVISIBLE, so they stay laid out. Ads can be put in among the pages while the shown page stays
 * the same, and any one page can be drawn into a canvas.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import flipboard.model.Ad;
import flipboard.model.FeedItem;

/**
 * A flipmag item on a tablet: a view of several inner pages, its children, one shown at a time.
 * The page container turns its inner pages before it flips to the next page.
 */
public class FlipmagDetailViewTablet extends FrameLayout implements FeedItemView {
    private int currentPage;
    private FeedItem item;

    public FlipmagDetailViewTablet(Context context) {
        super(context);
    }

    /**
     * One inner page for each HTML page of the item's flipmag content.
     */
    public FlipmagDetailViewTablet(Context context, FeedItem item) {
        super(context);
        this.item = item;
        // Each page loads against the item's source URL, so relative links resolve.
        for (String html : item.flipmagContent) {
            WebView page = new WebView(context);
            page.loadDataWithBaseURL(item.sourceURL, html, "text/html", "utf-8", null);
            addView(page);
        }
        setCurrentPage(0);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    /**
     * Puts the ad's page in among the inner pages at the ad's position (at most after the last),
     * keeping the page shown.
     */
    public void insertAd(Ad ad, View adPage) {
        // Clamps to 0 through the child count. For example, position 9 with 4 pages puts the ad at
        // 4, the end.
        int position = Math.max(0, Math.min(ad.getPosition(), getChildCount()));
        addView(adPage, position);
        // Putting the ad at or before the shown page moves the index on by one: current 2 with the
        // ad at 1 becomes 3. With the child-count check, an ad added to an empty view stays at
        // page 0.
        setCurrentPage(position <= currentPage && getChildCount() > 1 ? currentPage + 1 : currentPage);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return getChildCount();
    }

    /**
     * There is no range check; an index past the last page hides every page.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == page ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Draws inner page page into canvas.
     */
    public void drawPage(Canvas canvas, int page) {
        // page must be a valid child index.
        getChildAt(page).draw(canvas);
    }
}
