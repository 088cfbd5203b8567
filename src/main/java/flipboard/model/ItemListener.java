/*
 * One-method contract: an implementer receives a flipboard.util Callback through addListener.
 */
package flipboard.model;

import flipboard.util.Callback;

/**
 * Watches a FeedItem (FeedItem.addObserver): told of each change, with the callback to answer when
 * the change has been shown.
 */
public interface ItemListener {
    void addListener(Callback callback);
}
