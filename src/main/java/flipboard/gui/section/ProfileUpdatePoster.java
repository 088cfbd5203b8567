/*
 * Binds a profile SectionHost to the fragment's section and shows it as a pager overlay when an
 * update ends on a profile feed. If the pager is gone by the time this runs, the overlay is
 * skipped.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipViewContainer;

final class ProfileUpdatePoster implements Runnable {
    final SectionUpdateListener parent;
    final SectionHost dialog;

    ProfileUpdatePoster(SectionUpdateListener parent, SectionHost dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        FlipViewContainer flipviewcontainer = parent.fragment.getPager();
        if (flipviewcontainer != null) {
            dialog.setSection(parent.fragment.section);
            flipviewcontainer.showOverlay(dialog);
        }
    }
}
