/*
 * Reports each placement in a range taken from PlacementMap as skipped, in the collection's
 * iteration order; updatePosition builds these under its monitor and runs them after leaving it.
 */
package flipboard.service;

import java.util.Collection;
import java.util.Iterator;

final class AdSkipNotifier implements Runnable {
    AdSkipNotifier(AdManager owner, Collection collection) {
        this.owner = owner;
        this.collection = collection;
    }

    final AdManager owner;
    final Collection collection;

    @Override
    public final void run() {
        Iterator it = collection.iterator();
        while (true) {
            if (! it.hasNext()) break;
            AdPlacement placement = (AdPlacement) it.next();
            owner.reportEvent(placement.ad.id, AdEventType.SKIPPED);
        }
    }
}
