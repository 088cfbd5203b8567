/*
 * Offers section suggestions for a search query and starts fetching a chosen section. suggest
 * builds a list once from the user's main account, sections and magazines. It then returns up to
 * three matches with distinct remote ids through the callback. The show methods remember the
 * section and mode and hand the fetch to the section search.
 */
package flipboard.service;

import flipboard.activities.FlipboardActivity;
import flipboard.model.Account;
import flipboard.model.Magazine;
import flipboard.model.SearchItem;
import flipboard.model.ServiceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class SuggestionProvider {
    public SuggestionProvider(FlipboardActivity activity) {
        limit = 1;
        this.activity = activity;
    }

    FlipboardActivity activity;
    String sectionId;
    public String getSectionId() {
        return sectionId;
    }
    DisplayMode displayMode;
    public DisplayMode getDisplayMode() {
        return displayMode;
    }
    /**
     * Returns true; results go to the observer.
     */
    public boolean showMediumSection(String sectionId, SectionObserver observer) {
        this.sectionId = sectionId;
        displayMode = DisplayMode.Medium;
        FlipboardManager.instance.getSectionSearch().fetchMedium(FlipboardManager.instance.getUser(), sectionId, observer);
        return true;
    }

    public boolean showFullSection(String sectionId, SectionObserver observer) {
        this.sectionId = sectionId;
        displayMode = DisplayMode.FULL;
        FlipboardManager.instance.getSectionSearch().fetchFull(FlipboardManager.instance.getUser(), sectionId, observer);
        return true;
    }

    private List<Suggestion> suggestions;
    private final int limit;

    public void suggest(String str, SuggestionCallback callback) {
        // Registers a flipsearch service with its endpoint in the manager's service map if none is
        // there.
        Map<String, ServiceInfo> map = FlipboardManager.instance.getServiceInfos();
        if (! map.containsKey("flipsearch")) {
            ServiceInfo searchService = new ServiceInfo();
            searchService.id = "flipsearch";
            searchService.endpoint = "v1/social/sectionList";
            map.put("flipsearch", searchService);
        }

        // If we haven't loaded sections, do it now
        if (suggestions == null) {
            // The list is built once and kept, so sections or magazines added later do not appear
            // in this provider.
            suggestions = new ArrayList<>();

            // Main
            if (! FlipboardManager.instance.getUser().isAnonymous()) {
                Account mainAccount = FlipboardManager.instance.getUser().getAccount("flipboard");
                if (mainAccount.getDetails().profileSection != null && mainAccount.getDetails().profileSection.remoteId != null) {
                    suggestions.add(new Suggestion(this, mainAccount));
                }
            }

            // Sections
            List<Section> sections = FlipboardManager.instance.getUser().sections;
            if (sections != null) {
                for (Section section : sections) {
                    if (section.getMeta() != null && section.getMeta().remoteId != null) {
                        suggestions.add(new Suggestion(this, section));
                    }
                }
            }

            // Magazines
            List<Magazine> magazines = FlipboardManager.instance.getUser().getMagazines();
            if (magazines != null) {
                for (Magazine magazine : magazines) {
                    if (magazine.remoteId != null) {
                        suggestions.add(new Suggestion(this, magazine));
                    }
                }
            }
        }

        // Check the search key against the list
        List<SearchItem> curSuggestions = new ArrayList<>();
        HashSet<String> curSectionIds = new HashSet<>();
        // List order decides ties: the account first, then sections, then magazines, and an item
        // whose remote id was already taken is skipped. Example: sections s1 and s2 and a magazine
        // with id s1 all matching give s1 from the section, then s2.
        for (Suggestion suggestion : suggestions) {
            if (suggestion.remoteId != null && suggestion.matches(str)
                && ! curSectionIds.contains(suggestion.remoteId)) {

                curSuggestions.add(suggestion);
                curSectionIds.add(String.valueOf(suggestion.remoteId));
                // At most three results are returned, and the callback runs before suggest
                // returns.
                if (curSuggestions.size() == 3) {
                    break;
                }
            }
        }

        // Callback
        callback.onSuggestions(curSuggestions, curSectionIds);
    }

    /**
     * Example: null and whitespace-only strings give false, and a word with surrounding spaces
     * gives true.
     */
    public static boolean isNotBlank(String str) {
        return ((str != null) && str.trim().length() > 0);
    }

}
