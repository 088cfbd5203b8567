/*
 * Adds section-specific helpers to the flipping container. They gather selectable item views from
 * a view tree, replace an item's views on one page with the hidden-item overlay, and rewrite every
 * bound page's header after the section is followed. The last two treat pages as ItemViewHolder
 * cards and leave other pages alone.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import flipboard.app.R;
import flipboard.gui.flipping.FlipCell;
import flipboard.gui.flipping.FlipViewContainer;
import flipboard.gui.item.Selectable;

/**
 * The section screen's pager: its pages are ItemViewHolder cards (and the loading page).
 */
public class SectionPagerView extends FlipViewContainer {
    public SectionPagerView(Context context) {
        super(context);
    }

    /**
     * Adds the Selectable views in view (itself included) to out, depth first.
     */
    public static void collectSelectables(View view, List<Selectable> out) {
        // Views without a feed item are skipped, but their children are still searched; a match is
        // added before its own children.
        if (view instanceof Selectable && ((Selectable) view).getFeedItem() != null) {
            out.add((Selectable) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectSelectables(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Covers the views of item uid on the page at position with the hidden-item overlay.
     */
    public void refreshItemOverlay(String uid, int position) {
        View page = getChildViewAt(position);
        if (page instanceof ItemViewHolder) {
            // Only the page's direct item views are checked, not views nested inside them. uid
            // must not be null, because it is the receiver of equals.
            for (View view : ((ItemViewHolder) page).itemViews) {
                if (view instanceof Selectable && ((Selectable) view).getFeedItem() != null
                        && uid.equals(((Selectable) view).getFeedItem().id) && view instanceof ViewGroup) {
                    ((ViewGroup) view).removeAllViews();
                    View.inflate(getContext(), R.layout.item_overlay_tablet, (ViewGroup) view);
                }
            }
        }
    }

    /**
     * The section was just followed: the pages' headers show it anew.
     */
    public void addSectionToFeed() {
        for (FlipCell cell : getFlippableViews()) {
            if (cell.getView() instanceof ItemViewHolder) {
                ItemViewHolder card = (ItemViewHolder) cell.getView();
                if (card.section != null) {
                    card.setHeader(card.section);
                }
            }
        }
    }
}
