/*
 * Applies the layout picked in the debug layout dialog to the tablet post item behind the debug
 * menu's view. Choices 0 to 3 map in order to image top, image right, full bleed and no image,
 * matching the labels the debug menu supplies, and 4 clears the layout. Other item views or other
 * indexes leave everything unchanged.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogCallbacks;
import flipboard.gui.section.item.ItemLayout;
import flipboard.gui.section.item.PostItem;
import flipboard.gui.section.item.PostItemTablet;
import flipboard.gui.section.item.ItemView;

final class DebugLayoutPicker extends DialogCallbacks {
    final SectionDebugMenuHandler parent;

    DebugLayoutPicker(SectionDebugMenuHandler parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final void onItemSelected(DialogFragment dialog, int i) {
        ItemView itemview = ((PostItem) parent.view).getItem();
        if (itemview instanceof PostItemTablet) {
            PostItemTablet postitemtablet = (PostItemTablet) itemview;
            if (i == 0) {
                postitemtablet.setLayoutType(ItemLayout.IMAGE_TOP);
            } else if (i == 1) {
                postitemtablet.setLayoutType(ItemLayout.IMAGE_RIGHT);
            } else if (i == 2) {
                postitemtablet.setLayoutType(ItemLayout.FULL_BLEED);
            } else if (i == 3) {
                postitemtablet.setLayoutType(ItemLayout.NO_IMAGE);
            } else if (i == 4) {
                postitemtablet.clearLayout();
                return;
            }
        }
    }
}
