/*
 * Asks the ad manager, when one is present, to remove the ad at the given position, passing true
 * as the second argument; with no ad manager nothing happens.
 */
package flipboard.gui.section;

import flipboard.service.AdManager;

final class ScrubberSetPoster implements Runnable {
    final SectionFragment section;
    final int position;

    ScrubberSetPoster(SectionFragment sectionfragment, int position) {
        section = sectionfragment;
        this.position = position;
    }

    @Override
    public final void run() {
        AdManager admanager = section.adManager;
        if (admanager != null) {
          admanager.removeAd(position, true);
        }
    }
}
