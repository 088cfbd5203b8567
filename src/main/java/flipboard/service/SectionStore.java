/*
 * Keeps the sections the app knows in one list guarded by the object's lock. Lookups go by section
 * id, and getItems hands out copies. setFollowed both flips the follow flag and adds a newly
 * followed section. The list starts as a copy of the one passed in.
 */
package flipboard.service;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.FeedItem;

/**
 * The sections the app knows: the user's, then those opened from items and pageboxes.
 */
public class SectionStore {
    final List<Section> sections;

    public SectionStore(List<Section> sections) {
        // A copy, so later changes to the caller's list don't reach the store.
        this.sections = new ArrayList<Section>(sections);
    }

    /**
     * The page a section opens at.
     */
    public static int getInitialPage() {
        return 0;
    }

    /**
     * Returns the first section whose id matches, or null; a null sectionId never matches.
     */
    public synchronized Section getSection(String sectionId) {
        for (Section section : sections) {
            if (section.isSameSection(sectionId)) {
                return section;
            }
        }
        return null;
    }

    public synchronized void addSection(Section section) {
        sections.add(section);
    }

    public synchronized List<Section> getItems() {
        // A snapshot copy: callers can iterate it while other threads add sections.
        return new ArrayList<Section>(sections);
    }

    public synchronized boolean isSectionAvailable(Section section) {
        return sections.contains(section);
    }

    /**
     * Items whose type the user turned off in sectionId ("filtered_types" setting) are left out.
     */
    public boolean isItemFiltered(FeedItem item, String sectionId) {
        // Reads the filtered_types preference on every call, with an empty set when none is saved;
        // it isn't synchronized since it touches no store state.
        return item.type != null && FlipboardManager.instance.prefs.getStringSet("filtered_types", java.util.Collections.<String>emptySet()).contains(item.type);
    }

    public synchronized void setFollowed(Section section, boolean followed) {
        section.meta.followed = followed;
        // Unfollowing only clears the flag; the section stays in the store.
        if (followed && !sections.contains(section)) {
            sections.add(section);
        }
    }
}
