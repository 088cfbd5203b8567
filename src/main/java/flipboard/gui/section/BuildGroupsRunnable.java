package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.model.Config;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runnable created and posted when we need to build one or more groups.
 */
final class BuildGroupsRunnable implements Runnable {
    final ArrayList items;
    final int batchSize;
    final List groups;
    final List queuedItems;
    final SectionFragment fragment;
    final int pageIndex;
    final boolean appending;
    final boolean resetFirst;

    BuildGroupsRunnable(SectionFragment fragment, int pageIndex, ArrayList items, List groups, List queuedItems, boolean appending, boolean resetFirst) {
        this.fragment = fragment;
        this.batchSize = 5;// if the data we are trying to build is large, break it up into smaller chunks
        this.pageIndex = pageIndex;
        this.items = items;
        this.groups = groups;
        this.queuedItems = queuedItems;
        this.appending = appending;
        this.resetFirst = resetFirst;
    }

    @Override
    public final void run() {
        FlipboardActivity activity = (FlipboardActivity) fragment.getActivity();
        // A detached fragment has no activity. The run then ends without consuming items or
        // posting anything.
        if (activity != null) {
            List newGroups = new ArrayList<>(batchSize);
            LinkedList newGroupViews = new LinkedList<>();

            Config config = FlipboardManager.instance.getConfig();
            // Duplicates are reordered only on pages that are multiples of adInterval. A
            // non-positive interval skips this and avoids a modulo by zero.
            if (config.adInterval > 0 && pageIndex % config.adInterval == 0) {
                fragment.reorderDuplicateItems(items);
            }

            // check to see if this section is supposed to have some kind of placeholder content on its "main page"
            if (fragment.section.hasHeaderItem() && groups.isEmpty()) {
                fragment.placeholderItem = fragment.section.getHeaderItem();
                Group placeholderItemGroup = new Group(fragment.section, fragment.getBackupFranchise(), fragment.placeholderItem, true);
                items.remove(fragment.placeholderItem);
                ItemViewHolder groupItem = fragment.buildGroupView(fragment.getActivity(), placeholderItemGroup);
                if (fragment.section.isCoverSection()) {
                    groupItem.showCover();
                }
                groupItem.bindSection(fragment.section);
                newGroups.add(placeholderItemGroup);
                groups.add(placeholderItemGroup);
                newGroupViews.add(groupItem);
            }

            int i = 0;
            // i counts built groups. An album adds its group count and then the usual 1, so one
            // run may overshoot batchSize.
            while (i < batchSize && !items.isEmpty()) {
                if (items.get(0) != null && ((FeedItem) items.get(0)).type.equals("group")) {
                    // if we find an album header, break it out into an actual group
                    List albumGroups = fragment.splitAlbumIntoGroups((FeedItem) items.get(0), groups);
                    if (albumGroups != null && !albumGroups.isEmpty()) {
                        groups.addAll(albumGroups);
                        newGroups.addAll(albumGroups);
                        for (Object albumGroup : albumGroups) {
                            Group albumFlipGroup = (Group) albumGroup;
                            newGroupViews.add(fragment.buildGroupView(activity, albumFlipGroup));
                        }
                        i += albumGroups.size();
                    }
                    // The album header is dropped from items and queuedItems even when it produced
                    // no groups, so it is never retried.
                    queuedItems.remove(items.remove(0));
                } else if (i < batchSize) {
                    Group group = fragment.createGroup(items, groups,
                            fragment.getPagerWidth(),
                            fragment.getPagerHeight(),
                            fragment.section.useFastLayout() || items.size() > 25,
                            false, false);
                    // Null means no group could be built from what remains. The loop stops and
                    // what was built so far is still posted.
                    if (group == null) {
                        break;
                    }
                    // An item that no franchise's slot takes (a server "list" or "pagebox": the
                    // layout makes those itself) leaves like an empty album, instead of empty pages.
                    if (group.items.isEmpty()) {
                        queuedItems.remove(items.remove(0));
                        continue;
                    }
                    newGroups.add(group);
                    groups.add(group);
                    newGroupViews.add(fragment.buildGroupView(activity, group));
                }
                i++;
            }

            // Posted even when nothing was built. GroupInserter receives both lists in matching
            // order.
            FlipboardManager.instance.post(new GroupInserter(this, newGroups, newGroupViews));
        }
    }
}
