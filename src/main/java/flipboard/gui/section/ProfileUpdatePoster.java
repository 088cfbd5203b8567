package flipboard.gui.section;

import flipboard.gui.flipping.FlipViewContainer;

final class ProfileUpdatePoster implements Runnable {
    final SectionUpdateListener parent;
    final SectionHost dialog;

    ProfileUpdatePoster(SectionUpdateListener sectionupdatelistener, SectionHost sectionhost) {
        parent = sectionupdatelistener;
        dialog = sectionhost;
    }

    @Override
    public final void run() {
        FlipViewContainer flipviewcontainer = parent.section.getPager();
        // The pager may be gone by the time this runs; the overlay is then dropped without
        // showing.
        if (flipviewcontainer != null) {
            dialog.setSection(parent.section.section);
            flipviewcontainer.showOverlay(dialog);
        }
    }
}
