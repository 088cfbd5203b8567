/*
 * Callback for a changing server call: onSuccess gets the returned fields as a StringMap,
 * onFailure an error message.
 */
package flipboard.service;

import flipboard.data.StringMap;

/**
 * The answer of a server call that changes something: its fields on success, else the error.
 * Called on a background thread.
 */
public interface ResultCallback {
    void onSuccess(StringMap updatedShareTargets);

    void onFailure(String error);
}
