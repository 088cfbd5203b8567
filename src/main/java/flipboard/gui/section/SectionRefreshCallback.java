/*
 * On a refresh request, refreshes the fragment's cover item if one exists; without a cover item
 * the refresh does nothing.
 */
package flipboard.gui.section;

final class SectionRefreshCallback implements RefreshListener {
    final SectionFragment fragment;

    SectionRefreshCallback(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        if (fragment.coverItem != null) {
            fragment.coverItem.refresh();
        }
    }
}
