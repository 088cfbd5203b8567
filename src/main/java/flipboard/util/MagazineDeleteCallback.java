/*
 * Callback for a server magazine delete that removes the magazine from the current user's local
 * list only on success; a failure leaves the local list as it was.
 */
package flipboard.util;

import flipboard.data.StringMap;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback;

final class MagazineDeleteCallback implements ResultCallback {
    final String magazineKey;
    final FlipboardManager service;

    MagazineDeleteCallback(FlipboardManager service, String magazineKey) {
        this.service = service;
        this.magazineKey = magazineKey;
    }

    @Override
    public void onSuccess(StringMap updatedShareTargets) {
        service.getUser().removeMagazine(magazineKey);
    }

    @Override
    public void onFailure(String error) {
    }
}
