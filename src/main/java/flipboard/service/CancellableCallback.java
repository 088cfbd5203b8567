/*
 * Adds cancel to the ResultCallback contract, for callers that stop waiting.
 */
package flipboard.service;

/**
 * A ResultCallback whose caller may give up waiting.
 */
public interface CancellableCallback extends ResultCallback {
    void cancel();
}
