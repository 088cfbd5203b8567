/*
 * Places built page groups into the pager, pairing each with the next card from the card list, and
 * removes each placed group's items from the item list it came from. An empty pager takes every
 * group at once. Otherwise the task re-posts itself every 200 ms and adds one group per pass, and
 * only while the last page is showing. Once no groups remain, it clears addingPages, may flip back
 * to the start, tries to add an ad page, may request more items, and shows an empty or profile
 * state when there are no groups.
 */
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
    final BuildGroupsRunnable parent;
    final List pendingGroups;
    /**
     * There is one card per pending group, taken from the front; fewer cards than groups makes
     * removeFirst throw NoSuchElementException.
     */
    final LinkedList cards;
    int nextPosition; // Next position to insert group at

    GroupInserter(BuildGroupsRunnable parent, List pendingGroups, LinkedList cards) {
        this.parent = parent;
        this.pendingGroups = pendingGroups;
        this.cards = cards;
        int startPosition;
        // Appending inserts from position 0, before the existing groups; otherwise insertion
        // starts after them, so with 4 groups shown the new ones land at 4, 5 and so on.
        if (parent.appending) {
            startPosition = 0;
        } else {
            startPosition = parent.fragment.groups.size();
        }
        nextPosition = startPosition;
    }

    @Override
    public final void run() {
        FlipViewContainer flipviewcontainer = parent.fragment.getPager();
        // Without a pager the task stops for good: it does not re-post, and addingPages stays set.
        if (flipviewcontainer == null) {
            return;
        }
        if (!pendingGroups.isEmpty()) {
            if (flipviewcontainer.getViewCount() <= 0) {
                for (Iterator iterator = pendingGroups.iterator(); iterator.hasNext(); ) {
                    Group group = (Group) iterator.next();
                    ItemViewHolder card = (ItemViewHolder) cards.removeFirst();
                    bindCard(flipviewcontainer, nextPosition, card);
                    parent.fragment.addGroupAt(nextPosition, group);
                    removeGroupItems(group);
                    nextPosition = 1 + nextPosition;
                }

                parent.fragment.setScrubberCount(parent.fragment.groups.size());
                if (parent.appending) {
                    // The new groups sit before the current page, so its index moves up by their
                    // count; for example, on page 2 with 3 groups added, the index becomes 5.
                    parent.fragment.currentPageIndex = pendingGroups.size() + parent.fragment.currentPageIndex;
                    parent.fragment.setScrubberPosition(parent.fragment.currentPageIndex);
                }
                for (Iterator iterator1 = flipviewcontainer.getFlippableViews().iterator();
                     iterator1.hasNext(); ) {
                    ((FlipCell) iterator1.next()).prepare();
                }
                flipviewcontainer.postTextureCheck(0);
            } else {
                // Only add a page while the last page is showing, then check again later
                if (flipviewcontainer.getCurrentIndex() == flipviewcontainer.getViewCount() - 1) {
                    ItemViewHolder card = (ItemViewHolder) cards.removeFirst();
                    bindCard(flipviewcontainer, nextPosition, card);
                    Group group1 = (Group) pendingGroups.remove(0);
                    parent.fragment.addGroupAt(nextPosition, group1);
                    removeGroupItems(group1);
                    nextPosition = 1 + nextPosition;
                    parent.fragment.setScrubberCount(parent.fragment.groups.size());
                    if (parent.appending) {
                        parent.fragment.currentPageIndex = 1 + parent.fragment.currentPageIndex;
                        parent.fragment.setScrubberPosition(parent.fragment.currentPageIndex);
                    }
                    for (Iterator iterator2 = flipviewcontainer.getFlippableViews().iterator();
                         iterator2.hasNext(); ) {
                        ((FlipCell) iterator2.next()).prepare();
                    }
                    flipviewcontainer.postTextureCheck(200);
                }
                // Re-posting and then returning leaves the finishing steps to a later pass that
                // finds the list empty.
                FlipboardManager.instance.postDelayed(200L, this);
                return;
            }
        }
        // getAndSet clears the flag; a flag that was already false only logs a warning.
        if (!parent.fragment.addingPages.getAndSet(false)) {
            DisplayFormats.main.warning("Oops: just done updating, but according to the boolean we weren't updating at all.", new Object[0]);
        }
        if (parent.resetFirst) {
            flipviewcontainer.flipToStart();
            parent.fragment.setCurrentPage(0);
        }
        parent.fragment.tryCreateAndInsertAdPage();
        // More items are fetched only when fewer than 50 are queued, the section is not at its
        // end, and it can still fetch.
        if (parent.fragment.queuedItems.size() < 50 && !parent.fragment.section.isEof() && parent.fragment.section.canFetchMore(false)) {
            parent.fragment.showLoadingIfNeededOrRefresh();
        }
        if (parent.fragment.groups.isEmpty() && parent.fragment.loadingView != null) {
            if ("profile".equals(parent.fragment.section.getFeedType()) && !FlipboardManager.skipProfileOverlay) {
                SectionHost sectionhost = new SectionHost(parent.fragment.getActivity());
                FlipboardManager.instance.runOnUiThread(new ProfileDialogPoster(this, sectionhost));
            } else {
                parent.fragment.loadingView.showEmptyState();
            }
        }
    }

    /**
     * Items come off pendingItems when appending and off queuedItems otherwise; a "list" item is
     * removed through its subitems rather than itself.
     */
    private void removeGroupItems(Group group) {
        List list = null;
        parent.fragment.manager.trace("SectionFragment:removeItemsForGroup");
        if (parent.appending) {
            list = parent.fragment.pendingItems;
        } else {
            list = parent.fragment.queuedItems;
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
     * Binds the card to the scrubber and section and lays it out before adding it, so the pager
     * gets a ready view at index i.
     */
    private void bindCard(FlipViewContainer flipviewcontainer, int i, ItemViewHolder card) {
        card.setScrubber(parent.fragment.scrubber);
        card.bindSection(parent.fragment.section);
        card.layoutItems();
        flipviewcontainer.addFlippableViewAt(i, card);
    }
}
