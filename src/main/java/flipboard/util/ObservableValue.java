package flipboard.util;

/**
 * Holds both a list of listeners to an object. And holds the object itself.
 */
public final class ObservableValue<E, M, A> extends ObserverList<E, M, A> {
    final E value;

    /**
     * Observers receive value, not this list, as the observable.
     */
    public ObservableValue(E value) {
        this.value = value;
    }

    @Override
    public final E getObservable() {
        return value;
    }
}
