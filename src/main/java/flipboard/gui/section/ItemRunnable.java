/*
 * Holds a section fragment and a selectable item in final fields, both set once at construction,
 * for use as a Runnable.
 */
package flipboard.gui.section;

import flipboard.gui.item.Selectable;

final class ItemRunnable implements Runnable {
    final SectionFragment fragment;
    final Selectable item;

    ItemRunnable(SectionFragment fragment, Selectable item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void run() {
        Selectable selected = item;
    }
}
