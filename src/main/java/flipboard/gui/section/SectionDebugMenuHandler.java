package flipboard.gui.section;

import android.support.v4.app.DialogFragment;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.DialogCallbacks;
import flipboard.gui.dialog.FlipboardDialogBuilder;
import flipboard.gui.flipping.FlipViewContainer;
import flipboard.gui.item.Selectable;
import flipboard.model.FeedItem;
import flipboard.util.ItemActions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles the choices of the debug menu for an item on a page.
 */
final class SectionDebugMenuHandler extends DialogCallbacks {
    final SectionFragment section;
    final FlipViewContainer flipView;
    final View view;

    SectionDebugMenuHandler(SectionFragment sectionfragment, FlipViewContainer flipviewwrapper, View view1) {
        super();
        section = sectionfragment;
        flipView = flipviewwrapper;
        view = view1;
    }

    @Override
    public final void onItemSelected(DialogFragment dialogfragment, int i) {
        // The page index doubles as the group index, so pages and groups must line up one to one.
        int previousPagesCount = flipView.getCurrentIndex();
        Group group = (Group) section.groups.get(previousPagesCount);
        // Choice 0 rebuilds this page's group from its items, with the groups before it as
        // history; the first page has an empty history.
        if (i == 0) {
            List list;
            if (previousPagesCount > 0) {
                // subList is a view backed by groups, so groups must not change in size while
                // createGroup uses it.
                list = section.groups.subList(0, previousPagesCount);
            } else {
                list = Collections.emptyList();
            }
            section.createGroup(new ArrayList(group.items), list, section.getPagerWidth(), section.getPagerHeight(), true, false, false);
            return;
        }
        if (i == 1) {
            // Choice 1 prints to stdout the item's score in its current layout and as a one-item
            // layout. The view's tag must be a FeedItem in this group, or the index is -1 and the
            // lookup fails.
            FeedItem feeditem = (FeedItem) view.getTag();
            int j1 = group.items.indexOf(feeditem);
            StringBuilder stringbuilder = new StringBuilder();
            float f = Group.measure(flipView.getWidth(), flipView.getHeight(), group.franchise.getSlots(true).get(j1), feeditem, true);
            System.out.println(stringbuilder.append("current score: ").append(f).toString());
            StringBuilder stringbuilder1 = new StringBuilder();
            float f1 = Group.measure(flipView.getWidth(), flipView.getHeight(), section.getBackupFranchise().getSlots(true).get(0), feeditem, true);
            System.out.println(stringbuilder1.append("1up score: ").append(f1).toString());
            return;
        }
        if (i == 2) {
            // Choice 2 forces a new layout pass of the page content.
            flipView.getCurrentView().requestLayout();
            return;
        }
        if (i == 3) {
            FlipboardDialogBuilder flipboarddialogbuilder = new FlipboardDialogBuilder();
            // The label order must match the indices DebugLayoutPicker checks.
            flipboarddialogbuilder.setItems(new String[] {
                "Image top", "Image right", "Full bleed", "No Image", "Reset"
            });
            flipboarddialogbuilder.setListener(new DebugLayoutPicker(this));
            flipboarddialogbuilder.show(section.getActivity().getSupportFragmentManager(), "debug_pick_layout");
            return;
        }
        if (i == 4) {
            // Choice 4 resets the debug layout.
            section.resetDebugLayout();
            return;
        }
        // Any other choice shows item details; the view must implement Selectable.
        Object obj = view;
        ItemActions.showItemDetails((FlipboardActivity) section.getActivity(), section.section, ((Selectable) obj).getFeedItem());
    }
}
