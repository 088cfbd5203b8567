/*
 * Works in two steps. run only posts the work to fragment.manager; the posted task checks that the
 * pager still exists, then walks the groups and turns each into a card with buildPage. Ad groups
 * without a view are removed from fragment.groups instead of becoming pages, which is why the
 * scrubber count is taken from that list afterwards.
 */
package flipboard.gui.section;

import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;

import flipboard.app.R;
import flipboard.gui.flipping.FlipViewContainer;
import flipboard.gui.item.AdImageItemTablet;

/**
 * Builds the pages of a restored section around the one already shown (at index), in order, on
 * the main thread; the page at pageToRestore stays current.
 */
final class PageLayoutRunnable implements Runnable {
    final SectionFragment fragment;
    final ArrayList<Group> groups;
    final int index;
    final Point adSize;
    final int pageToRestore;

    PageLayoutRunnable(SectionFragment fragment, ArrayList<Group> groups, int index, Point adSize, int pageToRestore) {
        this.fragment = fragment;
        this.groups = groups;
        this.index = index;
        this.adSize = adSize;
        this.pageToRestore = pageToRestore;
    }

    @Override
    public final void run() {
        fragment.manager.post(new Runnable() {
            public void run() {
                FlipViewContainer pager = fragment.getPager();
                if (pager == null) {
                    return;
                }
                // position is where the next page goes, and it also counts the page at index
                // already in the pager. Example: with 5 groups and index 2, pages are inserted at
                // 0 and 1, position steps past 2, and pages go in at 3 and 4.
                int position = 0;
                for (int i = 0; i < groups.size(); i++) {
                    if (i == index) {
                        position++;
                        continue;
                    }
                    View page = buildPage(groups.get(i));
                    if (page == null) {
                        // An ad that has no picture gets no page.
                        fragment.groups.remove(groups.get(i));
                        continue;
                    }
                    pager.addFlippableViewAt(position++, page);
                }
                // Clamped to the last page, because dropped ads can leave fewer pages than
                // pageToRestore expects: 4 pages with pageToRestore 4 give index 3.
                pager.setCurrentIndex(Math.min(pageToRestore, pager.getViewCount() - 1));
                fragment.setScrubberCount(fragment.groups.size());
            }
        });
    }

    View buildPage(Group group) {
        if (group instanceof Group.AdGroup) {
            Group.AdGroup adGroup = (Group.AdGroup) group;
            if (adGroup.placement.view == null) {
                return null;
            }
            FranchiseGroupItem card = new FranchiseGroupItem(fragment.getActivity(), group, adGroup.placement.ad);
            AdImageItemTablet item = (AdImageItemTablet) View.inflate(fragment.getActivity(), R.layout.ad_image_item_tablet, null);
            item.setAd(adGroup.placement.view, adSize.x, adSize.y);
            card.addItem(item);
            card.fullBleed = true;
            card.bindSection(fragment.section);
            card.layoutItems();
            return card;
        }
        // Ordinary groups get their card from the fragment, while ad groups build a
        // FranchiseGroupItem themselves above.
        ItemViewHolder card = fragment.buildGroupView(fragment.getActivity(), group);
        if (group.showHeader) {
            // The header view is added only on tablets, and setHeader writes a title only where a
            // header view exists.
            if (fragment.section.isTablet()) {
                card.addHeader();
            }
            card.setHeader(fragment.section);
        }
        card.setScrubber(fragment.scrubber);
        card.bindSection(fragment.section);
        card.layoutItems();
        return card;
    }
}
