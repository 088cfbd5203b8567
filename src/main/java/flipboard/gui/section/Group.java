/*
 * Builds one page of a section by placing feed items on the slots of a franchise and scoring how
 * well they fit, so competing layouts can be compared by score. The slot-filling constructor walks
 * the slots in order: it asks measure about ordinary slots, builds pagebox and list items itself
 * for special slots, and then subtracts a large penalty for each slot left unfilled. Header, album
 * and ad pages hold a single item instead. A page travels through a Parcel with its items, pagebox
 * and franchise item as JSON, and its franchise is found again by id among the application's
 * franchises.
 */
package flipboard.gui.section;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import flipboard.app.FlipboardApplication;
import flipboard.model.FeedItem;
import flipboard.model.Franchise;
import flipboard.model.LayoutSlot;
import flipboard.model.Pagebox;
import flipboard.service.AdPlacement;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * One page of a section: the items laid out on the slots of a franchise, with the page's score.
 */
public class Group implements Parcelable {
    /**
     * Penalty for each slot that no item fills.
     */
    static final int EMPTY_SLOT = 100000;
    /**
     * Most stories a list item gathers.
     */
    static final int LIST_SIZE = 3;

    /**
     * Items are kept in slot order, and ItemViewHolder.bindSection pairs its item views with them
     * by index.
     */
    public final List<FeedItem> items;
    public Franchise franchise;
    public Pagebox pagebox;
    public boolean showHeader;
    /**
     * The sum of the chosen slot scores, minus EMPTY_SLOT for every slot left empty; a higher
     * score means a better fit.
     */
    public int score;
    /**
     * Number of the page's first enumerated post, -1 when not enumerated.
     */
    public int offset = -1;
    /**
     * Set only for pages of a franchise that spans pages; sameFranchise and the parcel format both
     * depend on whether it is null.
     */
    public GroupInfo info;

    /**
     * A page holding one item, such as the header or an album.
     */
    public Group(Section section, Franchise franchise, FeedItem item, boolean showHeader) {
        this.franchise = franchise;
        // The singleton is wrapped in an ArrayList so that the items list stays modifiable.
        this.items = new ArrayList<FeedItem>(Collections.singletonList(item));
        this.showHeader = showHeader;
    }

    /**
     * Fills the franchise's slots in order, each with the best scoring of the next candidates from
     * items (which stay untouched); a slot that no item fits ends the page. A "pagebox" slot takes
     * the pagebox, when one is offered; a "list" slot a list item holding the next stories.
     */
    public Group(Section section, Franchise franchise, List<FeedItem> candidates, Pagebox pagebox, boolean portrait, int width, int height) {
        this.franchise = franchise;
        this.items = new ArrayList<FeedItem>();
        List<LayoutSlot> slots = franchise.getSlots(portrait);
        // A working copy: each chosen item is removed from it so that no item lands in two slots,
        // and candidates is left as it was given.
        List<FeedItem> left = new ArrayList<FeedItem>(candidates);
        for (LayoutSlot slot : slots) {
            FeedItem best = null;
            int bestScore = 0;
            // A pagebox slot with no pagebox offered leaves best null, which ends the page and
            // leaves this slot and all later ones empty.
            if (slot.types != null && slot.types.contains("pagebox")) {
                if (pagebox != null) {
                    this.pagebox = pagebox;
                    best = new FeedItem();
                    best.type = "pagebox";
                    best.title = pagebox.title;
                    bestScore = 300;
                }
            } else if (slot.types != null && slot.types.contains("list")) {
                // A list slot gathers the next stories without a picture into one list item.
                FeedItem list = new FeedItem();
                list.type = "list";
                list.subitems = new ArrayList<FeedItem>();
                for (FeedItem candidate : left) {
                    // Scans all of left, not just the look-ahead window, keeping feed order and
                    // stopping once it holds LIST_SIZE stories.
                    if (list.subitems.size() < LIST_SIZE && "post".equals(candidate.type) && candidate.getImageUrl() == null) {
                        list.subitems.add(candidate);
                    }
                }
                // A single story does not make a list; 2 stories score 160 and 3 score 240. The
                // stories leave left here, because the later left.remove(best) finds the new list
                // item absent and removes nothing.
                if (list.subitems.size() > 1) {
                    left.removeAll(list.subitems);
                    best = list;
                    bestScore = 80 * list.subitems.size();
                }
            } else {
                // Looks a little ahead, so the feed order is mostly kept.
                for (int i = 0; i < Math.min(left.size(), slots.size() + 1); i++) {
                    int slotScore = measure(width, height, slot, left.get(i), portrait);
                    // Because bestScore starts at 0 and the test is strict, a candidate that
                    // measure scores 0 is never taken, and on a tie the earlier candidate wins.
                    if (slotScore > bestScore) {
                        best = left.get(i);
                        bestScore = slotScore;
                    }
                }
            }
            // Filling stops at the first slot that nothing fits; later slots are not tried, even
            // if items could fit them.
            if (best == null) {
                break;
            }
            left.remove(best);
            items.add(best);
            score += bestScore;
        }
        // Example: 4 slots with 3 filled subtracts 100000. That is far more than the few hundred a
        // slot can earn, so a page with a hole ranks below full pages.
        score -= EMPTY_SLOT * (slots.size() - items.size());
    }

    /**
     * How well item fits slot on a page of width x height: 0 when the slot doesn't take its type.
     * A picture slot wants an item with an image; a text slot prefers one without, and a long text
     * needs the room of a large page.
     */
    public static int measure(int width, int height, LayoutSlot slot, FeedItem item, boolean portrait) {
        // A slot with no type list accepts every typed item, and an item without a type fits no
        // slot.
        if (item.type == null || (slot.types != null && !slot.types.contains(item.type))) {
            return 0;
        }
        boolean hasImage = item.getImageUrl() != null;
        // Worked example: an item with an image scores 200 in an image slot and 80 in a text slot;
        // a text-only item in an image slot scores 10, which is still above 0, so it can be
        // chosen.
        int score = 100;
        if (slot.image) {
            score += hasImage ? 100 : -90;
        } else if (hasImage) {
            score -= 20;
        }
        String text = item.getBody();
        // Compares area: 640 x 480 is 307200, below 480000, so there a body over 400 characters
        // costs 30; at 1024 x 768 it costs nothing.
        if (text != null && text.length() > 400 && width * height < 800 * 600) {
            score -= 30;
        }
        // Highlighted items gain 20 only in tablet slots shown in portrait.
        if (slot.tablet && portrait && item.highlighted) {
            score += 20;
        }
        return score;
    }

    public boolean isValid() {
        // False for a page whose franchise was not found again after unparceling, or for a page
        // that got no items.
        return franchise != null && !items.isEmpty();
    }

    public void setInfo(GroupInfo info) {
        this.info = info;
    }

    /**
     * type must not be null, since it is the receiver of equals; items whose type is null simply
     * don't match.
     */
    public boolean hasType(String type) {
        for (FeedItem item : items) {
            if (type.equals(item.type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both pages belong to the same multi-page franchise.
     */
    public boolean sameFranchise(Group other) {
        // Compares the franchise items by reference, so both pages must hold the very same
        // FeedItem instance.
        return info != null && other.info != null && info.item == other.info.item;
    }

    @Override
    public String toString() {
        return "Group " + (franchise != null ? franchise.name : null) + " " + items.size() + " items, score " + score;
    }

    // ---- Parcelable: the items and pagebox as JSON, the franchise by id ----

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order of fields written here must match the reads in the Group(Parcel) constructor
        // exactly.
        out.writeString(FlipboardManager.gson.toJson(items));
        // -1 is written when there is no franchise.
        out.writeInt(franchise != null ? franchise.id : -1);
        out.writeString(pagebox != null ? FlipboardManager.gson.toJson(pagebox) : null);
        out.writeInt(showHeader ? 1 : 0);
        out.writeInt(score);
        out.writeInt(offset);
        // The info fields follow only when info exists. The reader checks this string for null to
        // decide whether to read them, which keeps both sides in step.
        out.writeString(info != null ? FlipboardManager.gson.toJson(info.item) : null);
        if (info != null) {
            out.writeString(info.title);
            out.writeString(info.subtitle);
            out.writeInt(info.index);
            out.writeInt(info.totalPages);
        }
    }

    Group(Parcel in) {
        // Items must be the first string read, because writeToParcel writes them first.
        items = FlipboardManager.gson.fromJson(in.readString(), new TypeToken<List<FeedItem>>() { }.getType());
        int franchiseId = in.readInt();
        // Matches by id among the application's franchises; with no match, franchise stays null
        // and isValid reports false.
        for (Franchise candidate : FlipboardApplication.instance.franchises) {
            if (candidate.id == franchiseId) {
                franchise = candidate;
            }
        }
        String box = in.readString();
        pagebox = box != null ? FlipboardManager.gson.fromJson(box, Pagebox.class) : null;
        showHeader = in.readInt() != 0;
        score = in.readInt();
        offset = in.readInt();
        String infoItem = in.readString();
        if (infoItem != null) {
            info = new GroupInfo(FlipboardManager.gson.fromJson(infoItem, FeedItem.class));
            info.title = in.readString();
            info.subtitle = in.readString();
            info.index = in.readInt();
            info.totalPages = in.readInt();
        }
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    /**
     * An ad's page: not saved with the others.
     */
    public static class AdGroup extends Group {
        /**
         * Only AdGroup pages hold a placement. PageLayoutRunnable builds their page from
         * placement.view and drops the page when that view is null.
         */
        public final AdPlacement placement;

        public AdGroup(Section section, Franchise franchise, FeedItem item, AdPlacement placement) {
            super(section, franchise, item, false);
            this.placement = placement;
        }
    }
}
