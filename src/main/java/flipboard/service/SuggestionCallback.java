/*
 * Receives the matched suggestions and the remote ids they cover.
 */
package flipboard.service;

import flipboard.model.SearchItem;

import java.util.HashSet;
import java.util.List;

public interface SuggestionCallback {
    void onSuggestions(List<SearchItem> items, HashSet<String> sectionIds);
}
