/*
 * Refreshes the date first, then hands the tablet row's current item to the callback. With a null
 * callback it only refreshes.
 */
package flipboard.gui.section;

import flipboard.util.Callback;

/**
 * Shows a change of the observed item in an AttributionTablet (its date and label line), then
 * answers the callback with the item.
 */
final class AttributionTabletUpdate implements Runnable {
    final AttributionTablet attribution;
    final Callback callback;

    AttributionTabletUpdate(AttributionTablet attribution, Callback callback) {
        this.attribution = attribution;
        this.callback = callback;
    }

    /**
     * Callback is used as a raw type, so passing the item needs the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        attribution.updateDate();
        if (callback != null) {
            callback.onResult(attribution.item);
        }
    }
}
