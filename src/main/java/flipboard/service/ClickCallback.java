/*
 * Result handler for ad click reports: success is ignored and failure is logged at info level.
 */
package flipboard.service;

import flipboard.api.ApiResponse;

final class ClickCallback implements RequestObserver {
    ClickCallback() {
    }

    @Override
    public final void onSuccess(ApiResponse response) {

    }

    @Override
    public final void onFailure(String error) {
        AdManager.log.info("ad click request failed with error: %s", error);
    }
}
