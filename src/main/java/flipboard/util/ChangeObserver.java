package flipboard.util;

/**
 * Registered to be notified when the state of something changes.
 */
public interface ChangeObserver<E, M, A> {
    /**
     * observable is whatever getObservable returns; how and arg are passed through unchanged.
     */
    void onChanged(E observable, M how, A arg);
}
