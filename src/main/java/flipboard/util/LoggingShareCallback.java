/*
 * Result callback whose success and failure handlers both do nothing, for requests whose outcome
 * needs no follow-up.
 */
package flipboard.util;

import flipboard.data.StringMap;
import flipboard.service.ResultCallback;

final class LoggingShareCallback implements ResultCallback {
    @Override
    public void onSuccess(StringMap updatedShareTargets) {
    }

    @Override
    public void onFailure(String error) {
    }
}
