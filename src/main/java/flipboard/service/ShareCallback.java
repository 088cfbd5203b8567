/*
 * Callback for share or invite calls: the server's JSON reply, or an error message.
 */
package flipboard.service;

import flipboard.json.JsonMap;

/**
 * The answer of a share or invite call: the server's JSON on success, else the error. Called on a
 * background thread.
 */
public interface ShareCallback {
    void onSuccess(JsonMap result);

    void onFailure(String error);
}
