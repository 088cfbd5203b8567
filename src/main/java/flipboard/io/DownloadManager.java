/*
 * Shares one Download per URL among its callers and fetches missing files on a background task.
 * download registers the observer under the lock, then finishes at once from a cached file or
 * starts a fetch; finish always delivers the status through FlipboardManager.post. Every download
 * call must be paired with Download.release.
 */
package flipboard.io;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import flipboard.service.FlipboardManager;

/**
 * Fetches URLs in the background into a file cache under the app's cache folder, so that a later
 * use finds them at once. One Download per URL while someone holds it.
 */
public class DownloadManager {
    public static final DownloadManager instance = new DownloadManager();

    /**
     * By cache file, so each app's cache folder has its own.
     */
    final Map<File, Download> active = new HashMap<>();

    File cacheFile(String url) {
        File dir = new File(FlipboardManager.instance.getAppContext().getCacheDir(), "downloads");
        dir.mkdirs();
        // The file name is the URL's hash code in hex, so the same URL always maps to the same
        // file.
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    /**
     * Starts fetching url unless it is cached or already being fetched; observer, registered
     * before the answer can come, hears its final status on the main thread.
     */
    public synchronized Download download(String url, DownloadObserver observer) {
        File file = cacheFile(url);
        Download download = active.get(file);
        // Only downloads still running are joined, because one whose status went out will not
        // notify again.
        if (download != null && !download.done) {
            download.users++;
            download.addObserver(observer);
            return download;
        }
        download = new Download(url);
        download.addObserver(observer);
        active.put(file, download);
        if (file.isFile()) {
            finish(download, DownloadStatus.Ready);
        } else {
            // A copy, because the lambda needs an effectively final variable and download is
            // reassigned above.
            Download fetching = download;
            FlipboardManager.instance.postBackground(() -> {
                DownloadStatus status;
                try {
                    byte[] data = FlipboardManager.instance.fetch(url, null);
                    // Writing to a side file and then renaming it means the cache file only
                    // appears complete, so the isFile check never sees a half-written fetch.
                    File part = new File(file.getPath() + ".part");
                    Files.write(part.toPath(), data);
                    status = part.renameTo(file) ? DownloadStatus.Ready : DownloadStatus.Failed;
                } catch (SocketTimeoutException e) {
                    status = DownloadStatus.Timeout;
                } catch (IOException e) {
                    // A message starting with HTTP 404 gives NotFound; any other IOException, like
                    // a failed rename, gives Failed.
                    status = e.getMessage() != null && e.getMessage().startsWith("HTTP 404") ? DownloadStatus.NotFound : DownloadStatus.Failed;
                }
                finish(fetching, status);
            });
        }
        return download;
    }

    void finish(Download download, DownloadStatus status) {
        FlipboardManager.instance.post(() -> {
            synchronized (this) {
                // Set under the lock, so any caller that joined before this point is already among
                // the observers notified next.
                download.done = true;
            }
            download.notifyObservers(status, null);
        });
    }

    synchronized void release(Download download) {
        File file = cacheFile(download.url);
        // The identity check keeps a newer Download for the same file in the map when an older one
        // is released.
        if (--download.users <= 0 && active.get(file) == download) {
            active.remove(file);
        }
    }
}
