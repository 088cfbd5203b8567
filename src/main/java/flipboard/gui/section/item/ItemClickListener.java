/*
 * Holds the PostItemTablet it was made for and hands it to the static PostItemTablet.openItem on a
 * click, whichever view was clicked.
 */
package flipboard.gui.section.item;

import android.view.View;

/**
 * Opens a PostItemTablet's item when its attribution is tapped.
 */
final class ItemClickListener implements View.OnClickListener {
    final PostItemTablet itemView;

    ItemClickListener(PostItemTablet itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        PostItemTablet.openItem(itemView);
    }
}
