package flipboard.gui.section;

import flipboard.gui.flipping.FlipViewContainer;
import flipboard.gui.flipping.FlipCell;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.DisplayFormats;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Inserts built groups into the pager; while the pager already has pages, one group is added per step.
 */
final class GroupInserter implements Runnable {
    final BuildGroupsRunnable section;
    final List pendingGroups;
    final LinkedList cards;
    int nextPosition; // Next position to insert group at

    /**
     * When appending, insertion starts at position 0; otherwise it starts after the groups the
     * fragment already holds, e.g. 5 existing groups gives a first position of 5.
     */
    GroupInserter(BuildGroupsRunnable buildGroupsRunnable, List list, LinkedList list1) {
        section = buildGroupsRunnable;
        pendingGroups = list;
        cards = list1;
        int startPosition;
        if (section.appending) {
            startPosition = 0;
        } else {
            startPosition = section.fragment.groups.size();
        }
        nextPosition = startPosition;
    }

    @Override
    public final void run() {
        // Without a pager nothing is inserted and the finishing steps below are skipped, so
        // addingPages keeps its value.
        FlipViewContainer flipviewcontainer = section.fragment.getPager();
        if (flipviewcontainer == null) {
            return;
        }
        if (!pendingGroups.isEmpty()) {
            // An empty pager takes every pending group in one pass. Each group takes the next card
            // from the front of cards, so there must be at least one card per pending group or
            // removeFirst throws.
            if (flipviewcontainer.getViewCount() <= 0) {
                for (Iterator iterator = pendingGroups.iterator(); iterator.hasNext(); ) {
                    Group group = (Group) iterator.next();
                    ItemViewHolder sectioncard1 = (ItemViewHolder) cards.removeFirst();
                    bindCard(flipviewcontainer, nextPosition, sectioncard1);
                    // Group and page are added at the same position so that groups and pages stay
                    // index for index.
                    section.fragment.addGroupAt(nextPosition, group);
                    // Items placed in this group leave the pending or queued list so they are not
                    // placed again.
                    removeGroupItems(group);
                    nextPosition = 1 + nextPosition;
                }

                section.fragment.setScrubberCount(section.fragment.groups.size());
                if (section.appending) {
                    BuildGroupsRunnable buildgroupsrunnable1 = section;
                    // Inserted pages shift the current page forward by the number of groups added,
                    // e.g. index 2 plus 3 groups becomes 5.
                    buildgroupsrunnable1.fragment.currentPageIndex = pendingGroups.size() + buildgroupsrunnable1.fragment.currentPageIndex;
                    section.fragment.setScrubberPosition(section.fragment.currentPageIndex);
                }
                for (Iterator iterator1 = flipviewcontainer.getFlippableViews().iterator();
                     iterator1.hasNext(); ) {
                    ((FlipCell) iterator1.next()).prepare();
                }
                // The first fill checks textures at once; the one-page-per-step path waits 200 ms.
                flipviewcontainer.postTextureCheck(0);
            } else {
                // Only add a page while the last page is showing, then check again later
                if (flipviewcontainer.getCurrentIndex() == flipviewcontainer.getViewCount() - 1) {
                    ItemViewHolder sectioncard = (ItemViewHolder) cards.removeFirst();
                    bindCard(flipviewcontainer, nextPosition, sectioncard);
                    Group group1 = (Group) pendingGroups.remove(0);
                    section.fragment.addGroupAt(nextPosition, group1);
                    removeGroupItems(group1);
                    nextPosition = 1 + nextPosition;
                    section.fragment.setScrubberCount(section.fragment.groups.size());
                    if (section.appending) {
                        BuildGroupsRunnable buildgroupsrunnable2 = section;
                        buildgroupsrunnable2.fragment.currentPageIndex = 1 + buildgroupsrunnable2.fragment.currentPageIndex;
                        section.fragment.setScrubberPosition(section.fragment.currentPageIndex);
                    }
                    for (Iterator iterator2 = flipviewcontainer.getFlippableViews().iterator();
                         iterator2.hasNext(); ) {
                        ((FlipCell) iterator2.next()).prepare();
                    }
                    flipviewcontainer.postTextureCheck(200);
                }
                // Runs again after 200 ms whether or not a page was added, until pendingGroups is
                // empty.
                FlipboardManager.instance.postDelayed(200L, this);
                return;
            }
        }
        // Reached only once no groups are pending. getAndSet clears the flag; a previous false is
        // only logged.
        if (!section.fragment.addingPages.getAndSet(false)) {
            DisplayFormats.main.warning("Oops: just done updating, but according to the boolean we weren't updating at all.", new Object[0]);
        }
        if (section.resetFirst) {
            flipviewcontainer.flipToStart();
            section.fragment.setCurrentPage(0);
        }
        section.fragment.tryCreateAndInsertAdPage();
        // Fewer than 50 queued items and a section that can still fetch means more is coming, so
        // loading is shown.
        if (section.fragment.queuedItems.size() < 50 && !section.fragment.section.isEof() && section.fragment.section.canFetchMore(false)) {
            section.fragment.showLoadingIfNeededOrRefresh();
        }
        // No groups at all: a profile feed gets the profile overlay unless skipped, any other feed
        // the empty state.
        if (section.fragment.groups.isEmpty() && section.fragment.loadingView != null) {
            if ("profile".equals(section.fragment.section.getFeedType()) && !FlipboardManager.skipProfileOverlay) {
                SectionHost sectionhost = new SectionHost(section.fragment.getActivity());
                FlipboardManager.instance.runOnUiThread(new ProfileDialogPoster(this, sectionhost));
            } else {
                section.fragment.loadingView.showEmptyState();
            }
        }
    }

    /**
     * Must run on the main thread. A "list" item removes its child items, not itself.
     */
    private void removeGroupItems(Group group) {
        List list = null;
        section.fragment.manager.trace("SectionFragment:removeItemsForGroup");
        if (section.appending) {
            list = section.fragment.pendingItems;
        } else {
            list = section.fragment.queuedItems;
        }
        for (FeedItem feeditem : group.items) {
            if ("list".equals(feeditem.type)) {
                list.removeAll(feeditem.subitems);
            } else {
                list.remove(feeditem);
            }
        }

    }

    /**
     * The card gets scrubber and section before layout, then goes into the pager at position i.
     */
    private void bindCard(FlipViewContainer flipviewcontainer, int i, ItemViewHolder sectioncard) {
        sectioncard.setScrubber(section.fragment.scrubber);
        sectioncard.bindSection(section.fragment.section);
        sectioncard.layoutItems();
        flipviewcontainer.addFlippableViewAt(i, sectioncard);
    }
}
