/*
 * A search suggestion built from a section, magazine or account. Each source gives a remote id and
 * a lowercase, comma-joined text that matches tests by substring. SuggestionProvider creates these
 * and filters them by query.
 */
package flipboard.service;

import flipboard.model.Account;
import flipboard.model.AccountDetails;
import flipboard.model.Magazine;
import flipboard.model.SectionItem;

public final class Suggestion extends SectionItem {
    public Suggestion(SuggestionProvider suggestionProvider, Section section) {
        super(section);
        owner = suggestionProvider;

        remoteId = section.getMeta().remoteId;

        // Example: title Tech, no subtitle and category News give tech,news; a missing title
        // leaves a leading comma before the subtitle.
        StringBuilder str = new StringBuilder();
        if (getTitle() != null) str.append(getTitle());
        if (getSubtitle() != null) str.append(",").append(getSubtitle());
        if (section.getMeta() != null && section.getMeta().category != null) str.append(",").append(section.getMeta().category);
        searchText = str.toString().toLowerCase();
    }

    public Suggestion(SuggestionProvider suggestionProvider, Magazine magazine) {
        super(magazine);
        owner = suggestionProvider;

        remoteId = magazine.remoteId;

        StringBuilder str = new StringBuilder();
        if (getTitle() != null) str.append(getTitle());
        if (getSubtitle() != null) str.append(",").append(getSubtitle());
        // The description is the third searchable part here, in place of the section category.
        if (magazine.description != null) str.append(",").append(magazine.description);
        searchText = str.toString().toLowerCase();
    }

    public Suggestion(SuggestionProvider suggestionProvider, Account account) {
        super();
        owner = suggestionProvider;

        AccountDetails accountDetails = account.getDetails();
        // The main service account points at its profile section; other accounts point at their
        // own home, with their own remote id.
        if ("flipboard".equals(account.getServiceId())) {
            sectionType = SectionType.MyFlipboardAccount;
            remoteId = accountDetails.profileSection.remoteId;
        } else {
            sectionType = SectionType.AccountHome;
            remoteId = accountDetails.remoteId;
        }
        serviceUserId = account.getServiceUserId();
        displayName = account.getDisplayName();
        imageUrl = accountDetails.getImageUrl();

        // Account text holds only the title and subtitle.
        StringBuilder str = new StringBuilder();
        if (getTitle() != null) str.append(getTitle());
        if (getSubtitle() != null) str.append(",").append(getSubtitle());
        profileUrl = accountDetails.profileUrl;

        searchText = str.toString().toLowerCase();
    }

    final SuggestionProvider owner;

    private String searchText;

    /**
     * Case-insensitive substring test against the text built in the constructor; an empty query
     * matches every suggestion.
     */
    public boolean matches(String tmpText) {
        return searchText.contains(tmpText.toLowerCase());
    }

}
