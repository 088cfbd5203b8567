/*
 * Holds one URL's state, bytes and reference count, which only ImageCache writes. setState stores
 * the state before notifying, so an observer that calls getState during the notice sees the new
 * value.
 */
package flipboard.io;

import flipboard.util.ObserverList;

/**
 * One image URL in the ImageCache: its load state and, once loaded, its bytes. Observers are told
 * each new state (observable: this request, how: the LoadState). Whoever got it from the cache
 * releases it.
 */
public class ImageRequest extends ObserverList<Object, Object, Object> {
    public final String url;
    /**
     * volatile because fetch writes these on its task while other threads read them.
     */
    volatile LoadState state = LoadState.Idle;
    volatile byte[] data;
    /**
     * References handed out by the cache, guarded by the cache.
     */
    int refs;

    ImageRequest(String url) {
        this.url = url;
    }

    public LoadState getState() {
        return state;
    }

    public boolean isLoaded() {
        return state == LoadState.Loaded;
    }

    public byte[] getData() {
        return data;
    }

    public void release() {
        ImageCache.instance.release(this);
    }

    void setState(LoadState newState) {
        state = newState;
        notifyObservers(newState, null);
    }
}
