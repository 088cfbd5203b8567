/*
 * Generic one-method callback that receives a result of type T.
 */
package flipboard.util;

/**
 * Receives the result of work done elsewhere.
 */
public interface Callback<T> {
    void onResult(T result);
}
