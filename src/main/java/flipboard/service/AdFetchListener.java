/*
 * Watches an ad asset download and, once it reaches a final state of timeout, failure, ready or
 * not found, detaches itself and releases the download; other states are ignored.
 */
package flipboard.service;

import flipboard.io.Download;
import flipboard.io.DownloadObserver;
import flipboard.io.DownloadStatus;

final class AdFetchListener extends DownloadObserver {
    final AdQueryCallback owner;

    AdFetchListener(AdQueryCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object observable, Object how, Object arg) {
        Download download = (Download) observable;
        DownloadStatus status = (DownloadStatus) how;
        switch(status) {
            case Timeout:
            case Failed:
            case Ready:
            case NotFound:
                // Detaching before the release stops further status callbacks for this download.
                download.removeObserver(this);
                download.release();
                return;
        }
    }
}
