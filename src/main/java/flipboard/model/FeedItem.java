package flipboard.model;

/**
 * An item of a section's feed, bound from the server's JSON by its public fields.
 */
public class FeedItem {
}
