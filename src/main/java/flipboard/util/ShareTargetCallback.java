/*
 * Share callback that, on success, saves the targets chosen before the request, not the ones the
 * server returns, under the magazine-share store key. On failure it posts an error toast to the UI
 * thread.
 */
package flipboard.util;

import android.content.Context;

import flipboard.data.StringMap;
import flipboard.io.PersistentStore;
import flipboard.service.CancellableCallback;
import flipboard.service.FlipboardManager;

final class ShareTargetCallback implements CancellableCallback {
    final StringMap shareTargets;

    ShareTargetCallback(StringMap shareTargets) {
        this.shareTargets = shareTargets;
    }

    @Override
    public void onSuccess(StringMap updatedShareTargets) {
        if (shareTargets != null) {
            PersistentStore.save("magazine-share", shareTargets);
        }
    }

    @Override
    public void onFailure(String error) {
        Context context = FlipboardManager.instance.getCurrentContext();
        // With no current context, the failure passes silently.
        if (context != null) {
            FlipboardManager.instance.runOnUiThread(new ShareErrorToast(this, context));
        }
    }

    @Override
    public void cancel() {
    }
}
