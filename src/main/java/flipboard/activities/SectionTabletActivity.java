/*
 * Launcher activity hosting a SectionFragment tagged "section". On a fresh start it resolves the
 * section id in the background, then on the UI thread opens the section, refreshing it first when
 * it has no items, and adds the fragment. After recreation it reuses the fragment that the
 * fragment manager restored. Menu choices, volume keys, activity results and the layout's onClick
 * taps are all forwarded to that fragment.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;

import flipboard.app.R;
import flipboard.gui.section.SectionFragment;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Callback;

/**
 * The launcher: shows the section named by the "sid" extra in a SectionFragment, or, with none,
 * the signed-in user's first section. The section views' taps (android:onClick) land here and go
 * on to the fragment.
 */
public class SectionTabletActivity extends FlipboardActivity {
    SectionFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.section_tablet);
        // A fragment restored after a rotation is found by its tag, and then no new fetch and no
        // new fragment are started.
        fragment = (SectionFragment) getSupportFragmentManager().findFragmentByTag("section");
        if (fragment == null) {
            final String sid = getIntent().getStringExtra("sid");
            // The user, the section store and the config (its services) come from the server: they
            // are fetched off the main thread before the section is shown.
            FlipboardManager.instance.postBackground(new Runnable() {
                public void run() {
                    FlipboardManager.instance.getConfig();
                    FlipboardManager.instance.getSectionStore();
                    List<Section> sections = FlipboardManager.instance.getUser().sections;
                    // An explicit sid wins; otherwise the user's first section is used. With no
                    // sections the id is null, which makes openSection finish the screen.
                    final String id = sid != null ? sid : (sections.isEmpty() ? null : sections.get(0).getSectionId());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            openSection(id);
                        }
                    });
                }
            });
        }
    }

    /**
     * A section whose items were never fetched gets its first page before it is shown; with no such
     * section the activity finishes.
     */
    void openSection(final String sectionId) {
        Section section = sectionId == null ? null : FlipboardManager.instance.getSectionStore().getSection(sectionId);
        if (section == null) {
            finish();
        } else if (section.getItems().isEmpty()) {
            // Only an empty section waits for the refresh; the callback shows the section whatever
            // the result.
            section.refresh(false, new Callback<Object>() {
                public void onResult(Object result) {
                    showSection(sectionId);
                }
            }, false, null);
        } else {
            showSection(sectionId);
        }
    }

    void showSection(String sectionId) {
        // The fetch may end after a rotation destroyed this activity; its successor shows the section.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The fragment gets a copy of the intent's extras with "sid" set to the chosen id, so a
        // default section is passed the same way as an explicit one.
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        args.putString("sid", sectionId);
        fragment = new SectionFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.section_container, fragment, "section").commit();
        // At once: the fragment observes the section before the fetch that brought it tells of an invite.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * The detail screen (started by the fragment through this activity) reports back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only codes whose upper 16 bits are zero are forwarded, which are the requests the
        // activity started itself; for example 3 passes and 0x10003 does not. The support library
        // marks requests started from a fragment with those bits and routes them on its own.
        if ((requestCode & 0xffff0000) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The fragment's view must exist before it handles keys; returning true consumes the
        // volume key, so the default key handling never sees it.
        if (fragment != null && fragment.getView() != null && fragment.handleVolumeKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * An item the user flagged in the detail screen is covered on its page.
     */
    public void handleFlaggedItem(FeedItem item) {
        if (fragment != null) {
            // The item is hidden in the section first, then its overlay on the current page is
            // redrawn.
            fragment.getSection().hideItem(item.id);
            fragment.refreshItemOverlay(item.id, fragment.getCurrentPageIndex());
        }
    }

    // ---- the menu: its choices go to the fragment ----

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.section, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Once the fragment has a view, every item counts as handled; before that the default
        // handling runs.
        if (fragment != null && fragment.getView() != null) {
            fragment.onMenuItemSelected(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---- taps in the section's views ----

    public void onItemClick(View v) {
        fragment.onItemClick(v);
    }

    public void onPageboxClick(View v) {
        fragment.onPageboxClick(v);
    }

    public void onSubsectionClicked(View v) {
        fragment.onSubsectionClicked(v);
    }

    public void onAttributionClicked(View v) {
        fragment.onAttributionClicked(v);
    }

    public void onLeftScrubberLabelClicked(View v) {
        fragment.onLeftScrubberLabelClicked(v);
    }

    public void onRightScrubberLabelClicked(View v) {
        fragment.onRightScrubberLabelClicked(v);
    }
}
