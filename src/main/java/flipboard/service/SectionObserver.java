/*
 * Callback for a section-search fetch: the parsed FeedItem list, or an error message.
 */
package flipboard.service;

import java.util.List;

import flipboard.model.FeedItem;

/**
 * Hears the items of a section fetched by the section search service, or the error.
 */
public interface SectionObserver {
    void onSuccess(List<FeedItem> items);

    void onFailure(String error);
}
