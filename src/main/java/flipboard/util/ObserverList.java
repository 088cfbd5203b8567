/*
 * Keeps observers in an array that is replaced, never changed in place, on each add or remove.
 * This lets notifyObservers walk the array it read without a lock, while the synchronized add and
 * remove build a new one. Each notification passes getObservable(), which is this list itself
 * unless a subclass such as ObservableValue overrides it.
 */
package flipboard.util;

/**
 * Holds a list of observers and notifies them of changes.
 */
public class ObserverList<E, M, A> {

    static final Object[] EMPTY_OBSERVERS = new Object[0];

    protected Object[] observers = EMPTY_OBSERVERS;

    public final boolean hasObservers() {
        return observers.length > 0;
    }

    public final int observerCount() {
        return observers.length;
    }

    @SuppressWarnings("unchecked")
    public E getObservable() {
        return (E) this;
    }

    /**
     * Null observers are rejected; duplicates are allowed.
     */
    public final synchronized void addObserver(ChangeObserver<E, M, A> observer) {
        if (observer == null) {
            throw new NullPointerException("null observer");
        }
        Object[] newObservers = new Object[observers.length + 1];
        System.arraycopy(observers, 0, newObservers, 0, observers.length);
        newObservers[newObservers.length - 1] = observer;
        observers = newObservers;
    }

    /**
     * Scans from the end and removes every matching entry by identity, so an observer added twice
     * goes away in one call. Going downward keeps the lower indexes valid after each shrink.
     * Finding no match only logs a warning.
     */
    public final synchronized void removeObserver(ChangeObserver<E, M, A> observer) {
        if (observer == null) {
            throw new NullPointerException("null observer");
        }
        int index;
        int removed = 0;
        for (index = observers.length; --index >= 0;) {
            if (observers[index] != observer) {
                continue;
            }
            if (observers.length == 1) {
                observers = EMPTY_OBSERVERS;
                removed++;
                continue;
            }
            Object[] newObservers = new Object[observers.length - 1];
            System.arraycopy(observers, 0, newObservers, 0, index);
            if (index + 1 < observers.length) {
                System.arraycopy(observers, index + 1, newObservers, index, observers.length -
                    (index + 1));
            }
            observers = newObservers;
            removed++;
        }
        if (removed == 0) {
            DisplayFormats.main.warning("cannot remove observer: %s from %s, %t", observer, this);
        }
    }

    public final void notifyObservers(M how, A arg) {
        for (Object observer : observers) {
            @SuppressWarnings("unchecked")
            ChangeObserver<E, M, A> o = (ChangeObserver<E, M, A>) observer;
            if (o != null) {
                o.onChanged(getObservable(), how, arg);
            }
        }
    }
}
