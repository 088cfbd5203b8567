/*
 * Success carries an untyped Object, so callers cast it to the class their query named.
 */
package flipboard.service;

/**
 * The answer of a server query, bound to the model class the call names (null when the server has
 * none), or the error. Called on a background thread.
 */
public interface ObjectCallback {
    void onSuccess(Object result);

    void onFailure(String error);
}
