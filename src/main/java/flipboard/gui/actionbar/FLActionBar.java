/*
 * updateMenu clears every child and rebuilds from the current fields: the origin button, one
 * button per shown menu item, and a more button. Each setter stores its value and rebuilds, and so
 * does each button click, so the buttons track the items' checked and enabled state. The overflow
 * popup is built afresh on each click of the more button, from the list captured at the last
 * rebuild.
 */
package flipboard.gui.actionbar;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar on top of a detail page: the menu's items with showAsAction 1 as buttons, the others
 * behind a "more" button, and, when the page was opened from another app, a button back to the
 * section it came from.
 */
public class FLActionBar extends LinearLayout {
    /**
     * Null until setMenu is called. Until then, only the origin button is shown, if there is one.
     */
    FLMenu menu;
    ActionBarStyle style = ActionBarStyle.NORMAL;
    /**
     * Created on the first setOrigin and kept. updateMenu re-adds this same button on every
     * rebuild.
     */
    Button originButton;
    Section originSection;
    Bundle originExtras;

    public FLActionBar(Context context) {
        this(context, null);
    }

    public FLActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Sets the starting background. At this point there is no menu or origin yet, so
        // updateMenu adds nothing.
        setStyle(ActionBarStyle.NORMAL);
    }

    public void setStyle(ActionBarStyle style) {
        // A button's text colour is fixed when the button is created, so a style change needs the
        // rebuild below.
        this.style = style;
        setBackgroundColor(style == ActionBarStyle.INVERTED ? 0xFF202020 : 0xFFF2F2F2);
        updateMenu();
    }

    public void setMenu(FLMenu menu) {
        this.menu = menu;
        updateMenu();
    }

    /**
     * Shows a button named title that opens the origin section.
     */
    public void setOrigin(Section section, Bundle extras, String title) {
        originSection = section;
        originExtras = extras;
        if (originButton == null) {
            originButton = new Button(getContext());
            originButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    getContext().startActivity(originSection.getIntent(getContext(), originExtras));
                }
            });
        }
        // Falls back to the section's title, and is null when both title and section are null.
        originButton.setText(title != null ? title : section != null ? section.getTitle() : null);
        updateMenu();
    }

    /**
     * Rebuilds the buttons from the menu's current items.
     */
    public void updateMenu() {
        // Removing everything first stops the rebuild from adding duplicates. The origin button is
        // always added first.
        removeAllViews();
        if (originButton != null) {
            addView(originButton);
        }
        if (menu == null) {
            return;
        }
        final List<FLMenuItem> overflow = new ArrayList<FLMenuItem>();
        for (final FLMenuItem item : menu.getItems()) {
            // A value of zero sends the item to the overflow; every other value, not just 1, gets
            // a button.
            if (item.showAsAction == 0) {
                overflow.add(item);
                continue;
            }
            Button button = new Button(getContext());
            button.setText(item.getTitle());
            button.setTextColor(style == ActionBarStyle.INVERTED ? 0xFFFFFFFF : 0xFF202020);
            // An iconId of 0 means the item has no icon.
            if (item.iconId != 0) {
                button.setCompoundDrawablesWithIntrinsicBounds(item.iconId, 0, 0, 0);
            }
            button.setSelected(item.isChecked());
            button.setEnabled(item.isEnabled());
            button.setTag(item);
            button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Rebuilt after the click so the item's new checked or enabled state shows.
                    item.performClick();
                    updateMenu();
                }
            });
            addView(button);
        }
        if (!overflow.isEmpty()) {
            final Button more = new Button(getContext());
            more.setText("\u22EE");
            more.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(getContext(), more);
                    for (int i = 0; i < overflow.size(); i++) {
                        // Each popup entry's id is its index in overflow, which the click listener
                        // below uses to find the item.
                        popup.getMenu().add(0, i, i, overflow.get(i).getTitle()).setEnabled(overflow.get(i).isEnabled());
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // The item's performClick result is returned as the popup's handled
                            // flag.
                            return overflow.get(menuItem.getItemId()).performClick();
                        }
                    });
                    popup.show();
                }
            });
            addView(more);
        }
    }
}
