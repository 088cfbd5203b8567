/*
 * Clears the scrubber's loading state when an update ends; for a single service name, checked
 * below, it also moves the scrubber to the fragment's current page.
 */
package flipboard.gui.section;

final class UpdateEndPoster implements Runnable {
    final SectionUpdateListener parent;

    UpdateEndPoster(SectionUpdateListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.fragment.scrubber.setLoading(false);
        String serviceName = parent.fragment.section.getServiceName();
        if (serviceName != null && serviceName.equals("nytimes")) {
          parent.fragment.scrubber.setPosition(parent.fragment.getCurrentPageIndex());
        }
    }
}
