package flipboard.io;

import flipboard.util.ChangeObserver;

/**
 * Hears a Download's status changes: onChanged(download, status, null).
 */
public abstract class DownloadObserver implements ChangeObserver<Object, Object, Object> {
}
