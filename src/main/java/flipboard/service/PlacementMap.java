/*
 * Stores claimed ad placements by page and returns those lying between two pages, for skip
 * reporting.
 */
package flipboard.service;

import java.util.Collection;
import java.util.NavigableMap;
import java.util.TreeMap;

final class PlacementMap {
    /**
     * Keys are doubled pages, and a placement without an asset goes one below; on page 5 it is key
     * 9 and sorts before key 10.
     */
    public void add(int index, AdPlacement placement) {
        if (placement.view == null) {
            this.placements.put((index * 2) - 1, placement);
        } else {
            this.placements.put(index * 2, placement);
        }
    }

    PlacementMap() {
    }

    private TreeMap<Integer, AdPlacement> placements = new TreeMap();

    /**
     * Forward ranges exclude startIndex, and endIndex is included unless it is currentIndex.
     * Backward ranges run from endIndex up to startIndex in ascending key order.
     */
    public Collection<AdPlacement> getInRange(int startIndex, int endIndex, int currentIndex) {
        NavigableMap<Integer, AdPlacement> adSubset;
        boolean impression;

        if (endIndex > startIndex) {
            impression = endIndex != currentIndex;
            adSubset = placements.subMap((startIndex * 2), false, (endIndex * 2), impression);
        } else {
            impression = endIndex != currentIndex;
            // if we scrolled backwards, get the placements in the right order
            adSubset = placements.subMap((endIndex * 2), impression, (startIndex * 2), false);
        }
        return adSubset.values();
    }

}
