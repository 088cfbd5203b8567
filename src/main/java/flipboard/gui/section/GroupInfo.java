/*
 * Holds a page's place within a franchise that spans pages. Group.sameFranchise compares the item,
 * and the Group parcel saves all five fields.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

/**
 * Where a page stands within a franchise that spans pages (an album): the franchise's item, its
 * title and subtitle, the page's 0-based index and the number of pages.
 */
public class GroupInfo {
    public final FeedItem item;
    public String title;
    public String subtitle;
    public int index;
    public int totalPages;

    public GroupInfo(FeedItem item) {
        this.item = item;
    }
}
