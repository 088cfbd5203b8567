/*
 * Holds the signed-in user's uid, accounts, magazines and sections, with linear lookups over each
 * list. The magazine list is replaced wholesale rather than edited: removeMagazine swaps in a
 * filtered copy, and syncMagazines swaps in the server's list from a background thread. Sections
 * travel in JSON as their Meta objects, and the nested adapter turns them back into Section
 * instances when read. Network access goes through the static FlipboardManager.instance, which
 * must be set before syncMagazines runs.
 */
package flipboard.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.DisplayFormats;

/**
 * The signed-in user, with accounts, sections and magazines, as the server hands it out.
 */
public class User {
    public String uid;
    public List<Account> accounts = new ArrayList<>();
    public List<Magazine> magazines = new ArrayList<>();
    /**
     * The user's sections, bound from their metas.
     */
    @JsonAdapter(SectionsAdapter.class)
    public List<Section> sections = new ArrayList<>();

    public boolean isAnonymous() {
        // A missing uid marks the user anonymous. The empty User that getUser creates after a
        // failed fetch therefore counts as anonymous too.
        return uid == null;
    }

    public Account getAccount(String service) {
        // Returns the first account whose service equals the argument, or null. A null service
        // throws, since equals is called on it.
        for (Account account : accounts) {
            if (service.equals(account.service)) {
                return account;
            }
        }
        return null;
    }

    public List<Magazine> getMagazines() {
        return magazines;
    }

    public Magazine findMagazine(String remoteId) {
        for (Magazine magazine : magazines) {
            // The first match wins; remoteId must be non-null, because equals is called on it.
            if (remoteId.equals(magazine.remoteId)) {
                return magazine;
            }
        }
        return null;
    }

    public synchronized void removeMagazine(String remoteId) {
        // Copies and then swaps the reference, so code still iterating the old list sees no change
        // from this method.
        List<Magazine> left = new ArrayList<>(magazines);
        left.remove(findMagazine(remoteId));
        magazines = left;
    }

    /**
     * Reloads the magazines from the server in the background.
     */
    public void syncMagazines() {
        FlipboardManager.instance.postBackground(() -> {
            try {
                User answer = FlipboardManager.instance.request("/v1/curator/magazines", null, User.class);
                // The answer is bound as a whole User, and only its magazines list is kept,
                // replacing the current one.
                magazines = answer.magazines;
            } catch (IOException e) {
                // A failed sync only logs, and the old list stays in place.
                DisplayFormats.main.warning("magazine sync failed: %s", e);
            }
        });
    }

    /**
     * The position of the section among the user's, or null when it isn't one of them.
     */
    public String lookupSection(String remoteId) {
        for (int i = 0; i < sections.size(); i++) {
            // Sections whose meta has a null remoteId are skipped. A match returns its index as a
            // string, so the third section gives "2".
            if (sections.get(i).getMeta().remoteId != null && sections.get(i).getMeta().remoteId.equals(remoteId)) {
                return String.valueOf(i);
            }
        }
        return null;
    }

    /**
     * Writes each Section as its Meta and reads Metas back, wrapping each one in a new Section, so
     * only Meta data survives a round trip.
     */
    static class SectionsAdapter extends TypeAdapter<List<Section>> {
        @Override
        public void write(JsonWriter out, List<Section> sections) throws IOException {
            List<Section.Meta> metas = new ArrayList<>();
            for (Section section : sections) {
                metas.add(section.getMeta());
            }
            FlipboardManager.gson.toJson(metas, List.class, out);
        }

        @Override
        public List<Section> read(JsonReader in) throws IOException {
            // The TypeToken keeps the element type, so each entry binds to Section.Meta rather
            // than a generic map.
            List<Section.Meta> metas = FlipboardManager.gson.fromJson(in, new TypeToken<List<Section.Meta>>() { }.getType());
            List<Section> sections = new ArrayList<>();
            for (Section.Meta meta : metas) {
                sections.add(new Section(meta));
            }
            return sections;
        }
    }
}
