/*
 * Data for one pagebox plus an identity test; matches treats two boxes as one when their group ids
 * agree.
 */
package flipboard.model;

import java.util.List;

import flipboard.service.PageboxSource;

/**
 * A box of items from another section that a section page may carry ("sidebar group"). Bound by
 * Gson from the section's feed.
 */
public class Pagebox {
    public String groupId;
    public String title;
    public List<FeedItem> items;
    /**
     * Starts true, so a box stays enabled unless the bound data sets it false.
     */
    public boolean enabled = true;
    public String impressionUrl;
    public PageboxLayout layout;
    public PageboxSource source;

    public PageboxLayout getLayout() {
        return layout;
    }

    public void setSource(PageboxSource source) {
        this.source = source;
    }

    /**
     * The same box: same group id, or the same object.
     */
    public boolean matches(Pagebox other) {
        // A null groupId matches only the very same object, so two boxes without ids never count
        // as one.
        return other == this || (other != null && groupId != null && groupId.equals(other.groupId));
    }
}
