/*
 * setItem fills the two texts, and the attach and visibility callbacks latch shown. wasShown also
 * counts the page as shown when it sits next to the current position. markResult sends at most one
 * usage event per page.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.Id;
import flipboard.app.Str;
import flipboard.gui.flipping.FlipCell;
import flipboard.gui.flipping.FlipViewContainer;
import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;
import flipboard.util.InterstitialResult;
import flipboard.util.PaywallUtil;

/**
 * The page put before a metered article (layout interstitial): it tells the reader that the
 * article counts toward the free ones. It counts as shown once it is on screen, and while it is the
 * page next to the current one, which the next flip shows.
 */
public class Interstitial extends LinearLayout {
    FeedItem item;
    /**
     * Set to true once the view is on screen, and never reset.
     */
    boolean shown;
    InterstitialResult result;

    public Interstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requires the layout's two text views to be inflated already and a non-null item. The item's
     * title fills the message after the free-view count.
     */
    public void setItem(String sectionTitle, FeedItem item) {
        this.item = item;
        ((TextView) findViewById(Id.interstitial_title)).setText(sectionTitle);
        ((TextView) findViewById(Id.interstitial_message)).setText(getContext().getString(Str.interstitial_message, PaywallUtil.FREE_VIEWS, item.title));
    }

    public boolean wasShown() {
        FlipCell cell = (FlipCell) getParent();
        // Expects a FlipCell parent that sits inside a FlipViewContainer. Example: cell 4 counts
        // when the current index is 3 or 5; at index 7 only the latch can make it count.
        return shown || Math.abs(cell.index - ((FlipViewContainer) cell.getParent()).getCurrentIndex()) == 1;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Both callbacks set the latch, since the view may already be shown when it is attached or
        // may only become shown later.
        if (isAttachedToWindow() && isShown()) {
            shown = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isShown()) {
            shown = true;
        }
    }

    /**
     * Records how the page ended, once.
     */
    public void markResult(InterstitialResult result) {
        // Later results are ignored, so the first caller decides. The result must be non-null for
        // name() to work.
        if (this.result != null) {
            return;
        }
        this.result = result;
        UsageEvent event = new UsageEvent("interstitial");
        event.put("result", result.name());
        if (item != null) {
            event.put("itemId", item.id);
        }
        event.send();
    }
}
