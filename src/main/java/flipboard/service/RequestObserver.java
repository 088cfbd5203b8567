/*
 * Callback for a plain server call: onSuccess gets the response, onFailure the error text.
 */
package flipboard.service;

import flipboard.api.ApiResponse;

/**
 * Hears the plain answer of a server call, or its error. Called on a background thread.
 */
public interface RequestObserver {
    void onSuccess(ApiResponse response);

    void onFailure(String error);
}
