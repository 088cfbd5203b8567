package flipboard.gui.section;

import flipboard.gui.flipping.FlippableView;
import flipboard.gui.flipping.FlipViewContainer;
import flipboard.model.Contributor;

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
            // Every page view must be a SectionCard, or the cast fails.
            Iterator iterator = flipviewcontainer.getFlippableViews().iterator();
            while (iterator.hasNext()) {
                ((SectionCard) ((FlippableView) iterator.next()).getView()).updateSidebar();
            }

            // Keep the sidebar entries that no group shows yet
            Iterator iterator1 = parent.section.section.getSidebarGroups().iterator();
            while (iterator1.hasNext()) {
                Contributor contributor = (Contributor) iterator1.next();
                boolean flag = false;

                // The search stops at the first match; groups without a franchise never match.
                for (int i = 0; i < parent.section.groups.size() && !flag; i++) {
                    Group group = (Group) parent.section.groups.get(i);
                    if (group.franchise != null && group.franchise.matches(contributor)) {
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
