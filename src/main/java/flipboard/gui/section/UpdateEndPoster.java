package flipboard.gui.section;

final class UpdateEndPoster implements Runnable {
    final SectionUpdateListener parent;

    UpdateEndPoster(SectionUpdateListener sectionupdatelistener) {
        parent = sectionupdatelistener;
    }

    @Override
    public final void run() {
        // Loading ends; the nytimes service also keeps the scrubber position.
        parent.section.scrubber.setLoading(false);
        String s = parent.section.section.getServiceName();
        if (s != null && s.equals("nytimes")) {
          parent.section.scrubber.setPosition(parent.section.getCurrentPageIndex());
        }
    }
}
