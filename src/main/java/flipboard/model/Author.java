/*
 * FeedItem's bylines use displayName first and fall back to username.
 */
package flipboard.model;

/**
 * Who wrote or added an item. Bound by Gson.
 */
public class Author {
    public String username;
    public String displayName;
    /**
     * The author's own section, which an author link opens.
     */
    public String sectionId;
}
