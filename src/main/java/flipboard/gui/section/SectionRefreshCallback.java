package flipboard.gui.section;

final class SectionRefreshCallback implements RefreshListener {
    final SectionFragment section;

    SectionRefreshCallback(SectionFragment sectionfragment) {
        section = sectionfragment;
    }

    @Override
    public final void onRefresh() {
        // Without a cover item, a refresh does nothing.
        if (section.coverItem != null) {
            section.coverItem.refresh();
        }
    }
}
