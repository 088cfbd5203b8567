/*
 * A Gson-bound layout description; getSlots picks the orientation with a fallback, and tags
 * default to an empty list when the JSON has none.
 */
package flipboard.model;

import java.util.Collections;
import java.util.List;

/**
 * A page layout that the section screen fills with items: its slots, how often it may appear and
 * where. Bound by Gson from the app's franchise config (res/raw/franchises.json).
 */
public class Franchise {
    public int id;
    public String name;
    public List<String> tags = Collections.emptyList();
    /**
     * Share of pages the franchise may take at most, 0 for no limit.
     */
    public float frequency;
    public boolean pinned;
    public boolean hidden;
    public boolean showOnTablet;
    public boolean showOnPhone;
    public List<LayoutSlot> slots;
    public List<LayoutSlot> landscapeSlots;

    public List<LayoutSlot> getSlots(boolean portrait) {
        // Landscape falls back to the portrait slots when landscapeSlots is absent.
        return portrait || landscapeSlots == null ? slots : landscapeSlots;
    }

    /**
     * A page of this franchise needs an item for each slot.
     */
    public int getMinItemCount() {
        // Counts the portrait slots, whatever the orientation.
        return slots.size();
    }
}
