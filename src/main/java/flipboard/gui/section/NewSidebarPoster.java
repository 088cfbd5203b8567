package flipboard.gui.section;

import flipboard.gui.flipping.FlipCell;
import flipboard.gui.flipping.FlipViewContainer;
import flipboard.model.Pagebox;

import java.util.Iterator;

final class NewSidebarPoster implements Runnable {
    final SectionUpdateListener parent;

    NewSidebarPoster(SectionUpdateListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        FlipViewContainer flipviewcontainer = parent.fragment.getPager();
        // Without a pager, neither sidebars nor candidate franchises are updated.
        if (flipviewcontainer != null) {
            // Every page view must be an ItemViewHolder, or the cast fails.
            Iterator iterator = flipviewcontainer.getFlippableViews().iterator();
            while (iterator.hasNext()) {
                ((ItemViewHolder) ((FlipCell) iterator.next()).getView()).updateSidebar();
            }

            // Keep the sidebar entries that no group shows yet
            Iterator iterator1 = parent.fragment.section.getPageboxes().iterator();
            while (iterator1.hasNext()) {
                Pagebox contributor = (Pagebox) iterator1.next();
                boolean found = false;

                // The search stops at the first match; groups without a pagebox never match.
                for (int i = 0; i < parent.fragment.groups.size() && !found; i++) {
                    Group group = parent.fragment.groups.get(i);
                    if (group.pagebox != null && contributor.matches(group.pagebox)) {
                        found = true;
                    }
                }

                if (!found) {
                    parent.fragment.candidateFranchises.add(contributor);
                }
            }

        }
    }
}
