package flipboard.gui.section;

import flipboard.gui.flipping.FlipCell;
import flipboard.gui.flipping.FlipViewContainer;
import flipboard.model.Pagebox;

import java.util.Iterator;

final class NewSidebarPoster implements Runnable {
    final SectionUpdateListener parent;

    NewSidebarPoster(SectionUpdateListener sectionupdatelistener) {
        parent = sectionupdatelistener;
    }

    @Override
    public final void run() {
        FlipViewContainer flipviewcontainer = parent.section.getPager();
        // Without a pager, neither sidebars nor candidate franchises are updated.
        if (flipviewcontainer != null) {
            // Every page view must be an ItemViewHolder, or the cast fails.
            Iterator iterator = flipviewcontainer.getFlippableViews().iterator();
            while (iterator.hasNext()) {
                ((ItemViewHolder) ((FlipCell) iterator.next()).getView()).updateSidebar();
            }

            // Keep the sidebar entries that no group shows yet
            Iterator iterator1 = parent.section.section.getPageboxes().iterator();
            while (iterator1.hasNext()) {
                Pagebox contributor = (Pagebox) iterator1.next();
                boolean flag = false;

                // The search stops at the first match; groups without a pagebox never match.
                for (int i = 0; i < parent.section.groups.size() && !flag; i++) {
                    Group group = (Group) parent.section.groups.get(i);
                    if (group.pagebox != null && contributor.matches(group.pagebox)) {
                        flag = true;
                    }
                }

                if (!flag) {
                    parent.section.candidateFranchises.add(contributor);
                }
            }

        }
    }
}
