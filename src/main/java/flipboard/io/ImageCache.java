/*
 * Hands out one shared ImageRequest per URL, counts references and loads images on a background
 * task. fetch claims a request by setting Loading under the lock, so only one task fetches it at a
 * time. A loaded request stays in the map even after its last release.
 */
package flipboard.io;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import flipboard.service.FlipboardManager;
import flipboard.util.DisplayFormats;

/**
 * The app's images by URL: fetched over HTTP in the background and kept once loaded.
 */
public class ImageCache {
    public static final ImageCache instance = new ImageCache();
    final Map<String, ImageRequest> requests = new HashMap<>();

    /**
     * The request for url, with a reference that the caller releases.
     */
    public synchronized ImageRequest get(String url) {
        ImageRequest request = requests.get(url);
        if (request == null) {
            request = new ImageRequest(url);
            requests.put(url, request);
        }
        request.refs++;
        return request;
    }

    /**
     * Like get, and starts fetching the image unless it is loading; a loaded request tells its
     * observers its state again.
     */
    public ImageRequest load(String url) {
        ImageRequest request = get(url);
        FlipboardManager.instance.postBackground(() -> fetch(request));
        return request;
    }

    void fetch(ImageRequest request) {
        LoadState was;
        synchronized (this) {
            was = request.state;
            // Failed counts as startable, so a later load retries an image that failed.
            if (was == LoadState.Idle || was == LoadState.Failed) {
                request.state = LoadState.Loading;
            }
        }
        // Already loaded: Loaded is sent again so observers added since then hear it; a request
        // another task is loading gets nothing here.
        if (was == LoadState.Loaded) {
            request.setState(LoadState.Loaded);
        } else if (was != LoadState.Loading) {
            request.setState(LoadState.Loading);
            try {
                // data is set before the Loaded notice, so observers that read it on Loaded find
                // the bytes.
                request.data = FlipboardManager.instance.fetch(request.url, null);
                request.setState(LoadState.Loaded);
            } catch (IOException e) {
                DisplayFormats.main.warning("image %s failed: %s", request.url, e);
                request.setState(LoadState.Failed);
            }
        }
    }

    /**
     * Drops a reference; an unloaded request that nobody holds is forgotten, a loaded one stays.
     */
    synchronized void release(ImageRequest request) {
        // Two gets make refs 2 and two releases bring it back to 0; only then is an unloaded
        // request removed, and the identity check spares a newer request already in its place.
        if (--request.refs <= 0 && request.state != LoadState.Loaded && requests.get(request.url) == request) {
            requests.remove(request.url);
        }
    }
}
