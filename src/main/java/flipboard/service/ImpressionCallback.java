/*
 * Result handler for ad event reports: success is ignored and failure is logged as a warning.
 */
package flipboard.service;

import flipboard.api.ApiResponse;

final class ImpressionCallback implements RequestObserver {
    ImpressionCallback() {
    }

    @Override
    public final void onSuccess(ApiResponse response) {

    }

    @Override
    public final void onFailure(String error) {
        AdManager.log.warning("IMPRESSION FAIL %s", error);
    }
}
