/*
 * Gson binds the server's item JSON onto the public fields, grouped by the screen that reads them.
 * Getters mostly fall back from one field to another, such as title to text, source to the URL's
 * host, and refersTo or originalItem to the item itself. Equality and hashing go by id alone.
 * Views register as ItemListeners, and notifyChanged passes a callback to each of them.
 */
package flipboard.model;

import java.util.List;

import flipboard.json.JsonMap;

/**
 * An item of a section's feed, bound from the server's JSON by its public fields.
 */
public class FeedItem {
    // ---- the section screen's fields ----
    public String id;
    public String type;
    public String title;
    public String text;
    public String service;
    public String dedupKey;
    public String detailLink;
    /**
     * For an item that stands for a section: that section's remote id.
     */
    public String sectionId;
    public String groupId;
    public String presentationStyle;
    public String sponsoredCampaign;
    public String clickUrl;
    public String adImpressionUrl;
    public boolean read;
    public boolean openDetail;
    public boolean isDuplicate;
    public boolean trackable;
    public boolean highlighted;
    public boolean placeholder;
    public List<FeedItem> attachments;
    public List<FeedItem> albumImages;
    public List<FeedItem> subitems;
    /**
     * The franchises the item belongs to; an album page takes its subtitle from the first.
     */
    public List<FeedItem> franchiseRefs;
    public String subtitle;
    public JsonMap franchiseProperties;
    /**
     * For a "section" item: the section it opens.
     */
    public SectionRef sectionRef;

    /**
     * A link to a section, as items of type "section" carry it.
     */
    public static class SectionRef {
        public String key;
        public String title;
        public String service;
        public String image;
        public boolean flag;

        public String getImage() {
            return image;
        }
    }

    /**
     * Returns text; description is a separate field that this does not read.
     */
    public String getBody() {
        return text;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    /**
     * Items are the same when their ids are; items without an id only to themselves.
     */
    @Override
    public boolean equals(Object other) {
        // A null id fails the check, so items without an id equal only themselves; two items with
        // the same id are equal whatever else differs.
        return other == this || (other instanceof FeedItem && id != null && id.equals(((FeedItem) other).id));
    }

    @Override
    public int hashCode() {
        // Matches equals: the id's hash when there is an id, the identity hash otherwise, so hash
        // sets hold one entry per id.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    /**
     * The item's logo, which a post shows beside its text.
     */
    public ImageInfo thumbnail;

    public String getImageUrl() {
        // Reads the image field declared among the item views' fields; null when there is no
        // image.
        return image != null ? image.url : null;
    }

    public String getThumbnailUrl() {
        return thumbnail != null ? thumbnail.url : null;
    }

    /**
     * Shown highlighted (full bleed) in a slot with a large title, when the item has a picture.
     */
    public boolean isHighlightedFor(String titleStyle, String bodyStyle) {
        // A title style of "large" with an image URL gives true; "large" without an image, or
        // "small", gives false.
        return "large".equals(titleStyle) && getImageUrl() != null;
    }
    // ---- end of the section screen's fields ----

    public String getId() {
        return id;
    }

    // ---- the item views' fields (post items, attributions) ----
    public String description;
    public String kicker;
    public String byline;
    public List<SectionLink> bylineData;
    public List<SectionLink> sectionLinks;
    /**
     * The source's display name; sourceURL is the item's web address.
     */
    public String source;
    public String sourceURL;
    public Author author;
    public ImageInfo authorImage;
    public ImageInfo image;
    public ItemMeta meta;
    /**
     * Seconds since 1970.
     */
    public long timestamp;
    public boolean showDate;
    public boolean showLabel;
    public String labelText;
    public boolean curatable;
    /**
     * The item this one refers to (a status sharing a post, say), which the views show.
     */
    public FeedItem refersTo;
    /**
     * For an item added to a magazine: the original item that was added.
     */
    public FeedItem originalItem;
    /**
     * transient keeps Gson from reading or writing it; the copy-on-write list lets notifyChanged
     * walk a snapshot while listeners are added or removed on other threads.
     */
    private final transient List<ItemListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<ItemListener>();

    public FeedItem getPrimaryItem() {
        // Follows refersTo one level only, as getSourceItem does with originalItem.
        return refersTo != null ? refersTo : this;
    }

    /**
     * The original item this one wraps, or this item.
     */
    public FeedItem getSourceItem() {
        return originalItem != null ? originalItem : this;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title without markup and outer white space.
     */
    public String getStrippedTitle() {
        // Removes anything between angle brackets, then trims: "<b>Hi</b> there " becomes "Hi
        // there".
        return title == null ? null : title.replaceAll("<[^>]*>", "").trim();
    }

    public String getDisplayTitle() {
        // Falls back to the body text; null only when both are null.
        return title != null ? title : text;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Author getAuthor() {
        return author;
    }

    public String getAuthorDisplayName() {
        return author != null ? author.displayName : null;
    }

    public String getAuthorUsername() {
        return author != null ? author.username : null;
    }

    /**
     * "Author \u2022 5 min. ago": the author (left out where the section hides authors) and the age.
     */
    public String getByline(flipboard.service.Section section) {
        // Display name first, then username; null when there is no author or neither name is set.
        String name = getAuthorDisplayName() != null ? getAuthorDisplayName() : getAuthorUsername();
        // timestamp is in seconds, so multiplying by 1000 gives the milliseconds the formatter
        // takes.
        String age = flipboard.util.DateFormatter.formatRelativeTime(null, timestamp * 1000L).toString();
        // With a name the result is the name, a bullet and the age; with no name, or in a section
        // that hides authors, it is only the age.
        return name == null || (section != null && section.hidesAuthor()) ? age : name + " \u2022 " + age;
    }

    public ImageInfo getImage() {
        return image;
    }

    /**
     * The image the item views show and load.
     */
    public ImageInfo getImageInfo() {
        return image;
    }

    public String getSourceDisplay() {
        return source;
    }

    public String getSourceDomain() {
        // The host part of sourceURL as Uri parses it; null when sourceURL is null.
        return sourceURL == null ? null : android.net.Uri.parse(sourceURL).getHost();
    }

    public String getSourceText() {
        // The source name, or the host of the web address when there is no source name.
        return source != null ? source : getSourceDomain();
    }

    public void addObserver(ItemListener listener) {
        // The list allows duplicates, so a listener added twice gets each callback twice, and each
        // remove call drops only one copy.
        listeners.add(listener);
    }

    public void removeObserver(ItemListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the item's listeners that it changed; each answers callback once it shows the change.
     */
    public void notifyChanged(flipboard.util.Callback callback) {
        // Every listener gets the same callback through addListener; with no listeners, nobody
        // receives it.
        for (ItemListener listener : listeners) {
            listener.addListener(callback);
        }
    }
    // ---- end of the item views' fields ----

    // ---- the detail screen's fields ----
    /**
     * The service whose content the item is (its paywall is that service's), where it differs from
     * service.
     */
    public String contentService;
    public String remoteId;
    public String partnerId;
    public JsonMap cartInfo;
    /**
     * A flipmag's pages, one HTML document each.
     */
    public List<String> flipmagContent;
    public String rssText;
    public String rssBaseURL;
    public String videoService;
    public String videoURL;
    /**
     * Whether the server keeps the item's read state, and that state.
     */
    public boolean markable;
    public boolean markedRead;
    public boolean liked;
    public DetailInfo detailInfo;

    /**
     * The lines the detail screen shows for the item, where they differ from the section's.
     */
    public static class DetailInfo {
        public String primaryText;
        public String secondaryText;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getDetailId() {
        return id;
    }

    public boolean hasOriginalItem() {
        return originalItem != null;
    }

    public boolean hasReferredItem() {
        return refersTo != null;
    }

    /**
     * An item with an id can be liked through a service the app knows.
     */
    public boolean canLike(ServiceInfo serviceInfo) {
        // Needs only a known service and an id; the liked state is not checked.
        return serviceInfo != null && id != null;
    }

    public boolean isLiked() {
        return liked;
    }
    // ---- end of the detail screen's fields ----
}
