/*
 * Once placed groups leave none, binds a profile SectionHost to the section and shows it over the
 * pager; the pager must still exist.
 */
package flipboard.gui.section;

final class ProfileDialogPoster implements Runnable {
    final GroupInserter parent;
    final SectionHost dialog;

    ProfileDialogPoster(GroupInserter parent, SectionHost dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.setSection(parent.parent.fragment.section);
        parent.parent.fragment.getPager().showOverlay(dialog);
    }
}
