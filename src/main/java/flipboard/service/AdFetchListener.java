package flipboard.service;

import flipboard.io.Download;
import flipboard.io.DownloadObserver;
import flipboard.io.DownloadStatus;

/**
 * Drops itself and releases the download once it reaches any final state; other states are
 * ignored.
 */
final class AdFetchListener extends DownloadObserver {
    final AdQueryCallback owner;

    AdFetchListener(AdQueryCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object obj, Object obj2, Object obj3) {
        Download download = (Download) obj;
        DownloadStatus status = (DownloadStatus) obj2;
        switch(status) {
            case Timeout:
            case Failed:
            case Ready:
            case NotFound:
                download.removeObserver(this);
                download.release();
                return;
        }
    }
}
