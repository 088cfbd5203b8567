/*
 * Tracks one URL's fetch, how many callers hold it and whether its final status was sent;
 * DownloadManager changes users and done only while it holds its own lock.
 */
package flipboard.io;

import flipboard.util.ObserverList;

/**
 * One URL being fetched by DownloadManager; observers hear its status once it is final.
 */
public class Download extends ObserverList<Object, Object, Object> {
    public final String url;
    /**
     * Starts at one for the caller that made it; each joining caller adds one and each release
     * takes one away.
     */
    int users = 1;
    /**
     * Set (under the manager's lock) once its final status goes out; later callers get a new Download.
     */
    boolean done;

    Download(String url) {
        this.url = url;
    }

    /**
     * The caller is done with it; the fetched bytes stay in the cache.
     */
    public void release() {
        DownloadManager.instance.release(this);
    }
}
