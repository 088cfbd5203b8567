/*
 * Carries out a debug-menu choice, always for the group on the pager's current page. Choice 0
 * rebuilds that group from its items, with the groups before it as context. Choice 1 prints how
 * the item scores in its current slot and in the backup franchise's first slot. Choice 2 re-lays
 * out the current view, 3 opens a layout picker, and 4 resets debug layouts. Any other value opens
 * the item's details.
 */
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
    final SectionFragment fragment;
    final FlipViewContainer flipView;
    final View view;

    SectionDebugMenuHandler(SectionFragment fragment, FlipViewContainer flipView, View view) {
        super();
        this.fragment = fragment;
        this.flipView = flipView;
        this.view = view;
    }

    @Override
    public final void onItemSelected(DialogFragment dialog, int choice) {
        int previousPagesCount = flipView.getCurrentIndex();
        // The current page index is used as the group index, so pages and groups must line up one
        // to one.
        Group group = fragment.groups.get(previousPagesCount);
        if (choice == 0) {
            List list;
            // Page 0 has no earlier groups, so an empty list is passed; on page 3, for example,
            // groups 0 to 2 are passed.
            if (previousPagesCount > 0) {
                list = fragment.groups.subList(0, previousPagesCount);
            } else {
                list = Collections.emptyList();
            }
            fragment.createGroup(new ArrayList(group.items), list, fragment.getPagerWidth(), fragment.getPagerHeight(), true, false, false);
            return;
        }
        if (choice == 1) {
            FeedItem item = (FeedItem) view.getTag();
            // The view's tag must be one of the group's items; otherwise indexOf returns -1 and
            // the slot lookup throws.
            int slotIndex = group.items.indexOf(item);
            float currentScore = Group.measure(flipView.getWidth(), flipView.getHeight(), group.franchise.getSlots(true).get(slotIndex), item, true);
            System.out.println("current score: " + currentScore);
            float oneUpScore = Group.measure(flipView.getWidth(), flipView.getHeight(), fragment.getBackupFranchise().getSlots(true).get(0), item, true);
            System.out.println("1up score: " + oneUpScore);
            return;
        }
        if (choice == 2) {
            flipView.getCurrentView().requestLayout();
            return;
        }
        if (choice == 3) {
            FlipboardDialogBuilder flipboarddialogbuilder = new FlipboardDialogBuilder();
            flipboarddialogbuilder.setItems(new String[] {
                "Image top", "Image right", "Full bleed", "No Image", "Reset"
            });
            flipboarddialogbuilder.setListener(new DebugLayoutPicker(this));
            flipboarddialogbuilder.show(fragment.getActivity().getSupportFragmentManager(), "debug_pick_layout");
            return;
        }
        if (choice == 4) {
            fragment.resetDebugLayout();
            return;
        }
        ItemActions.showItemDetails((FlipboardActivity) fragment.getActivity(), fragment.section, ((Selectable) view).getFeedItem());
    }
}
