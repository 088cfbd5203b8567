/*
 * Base for screens that show one item of one section. onCreate finds the section from the "sid"
 * extra through the section store, then finds the item from "extra_current_item"; subclasses and
 * the menu code read both fields. The flag entry of the item menu sets flaggedInappropriate and
 * closes the screen, and others read the flag through isFlaggedInappropriate. onPrepareOptionsMenu
 * lets the page's action bar refresh its menu before the platform shows its own.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.Menu;

import flipboard.app.Str;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLMenu;
import flipboard.gui.actionbar.FLMenuItem;
import flipboard.model.FeedItem;
import flipboard.model.ServiceInfo;
import flipboard.service.Section;

/**
 * A screen of one section's items: it opens the section named by the "sid" extra and the item
 * named by "extra_current_item", and hosts the item's action bar.
 */
public class FeedActivity extends FlipboardActivity {
    /**
     * Null when the intent has no "sid" or the store knows no such section; feedItem then stays
     * null as well.
     */
    protected Section currentSection;
    protected FeedItem feedItem;
    /**
     * Whether a touch may start a flip; an image page turns it off.
     */
    public boolean flippingAllowed = true;
    /**
     * Set when the reader flags the item as inappropriate from its menu.
     */
    boolean flaggedInappropriate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sid = getIntent().getStringExtra("sid");
        if (sid != null) {
            currentSection = core.getSectionStore().getSection(sid);
        }
        if (currentSection != null) {
            feedItem = currentSection.getItemById(getIntent().getStringExtra("extra_current_item"));
        }
    }

    /**
     * Lays the screen out again, after the configuration changed.
     */
    protected void refreshLayout() {
        getWindow().getDecorView().requestLayout();
    }

    public final boolean isFlaggedInappropriate() {
        return flaggedInappropriate;
    }

    /**
     * The line the detail shows on top: the section's title by default.
     */
    protected String getDetailPrimaryText() {
        return currentSection != null ? currentSection.getTitle() : null;
    }

    protected String getDetailSecondaryText() {
        return null;
    }

    /**
     * Takes the section's new meta from the server into the screen's title.
     */
    public void updateSectionMeta(Section.Meta meta) {
        // A meta without a title leaves the current title unchanged.
        if (meta != null && meta.title != null) {
            setTitle(meta.title);
        }
    }

    /**
     * The action bar of the page shown, or null.
     */
    public FLActionBar getFLActionBar() {
        return null;
    }

    /**
     * Adds the items every screen's menu has; the screen adds its own first.
     */
    public boolean onCreateOptionsMenu(FLMenu menu) {
        return true;
    }

    /**
     * Adds the item's own entries to its menu: flagging it as inappropriate.
     */
    protected void addItemMenuItems(FLMenu menu, final FeedItem item, ServiceInfo serviceInfo, boolean isPhoto) {
        menu.addItem(Str.flag_inappropriate).enabled(true).onClick(new FLMenuItem.OnClickListener() {
            public void onClick(FLMenuItem menuItem) {
                // Set before finish, so that anyone reading isFlaggedInappropriate after this
                // screen closes sees the flag.
                flaggedInappropriate = true;
                finish();
            }
        });
    }

    /**
     * Home (android.R.id.home) goes back; other items run their listeners.
     */
    public boolean onMenuItemSelected(int itemId, FLMenuItem item) {
        // Home means back here, not the app's first screen (that is onNavigateHome).
        if (itemId == android.R.id.home) {
            onNavigateBack();
            return true;
        }
        return item.performClick();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Null by default, so the menu is refreshed only in subclasses that return an action bar.
        FLActionBar bar = getFLActionBar();
        if (bar != null) {
            bar.updateMenu();
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
