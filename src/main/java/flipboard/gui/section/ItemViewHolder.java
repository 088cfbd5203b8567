/*
 * Acts as the view of one page. It holds the item views built for a Group and places them itself:
 * a page header at the top, the item views in a grid below it, and, for a page of a franchise
 * spanning pages, an overlay with the franchise's title over them. Callers add item views in slot
 * order with addItem, call bindSection to fill them from the group's items by index, and then call
 * layoutItems or start to lay them out. refresh and updateSidebar bind again with the section
 * bound last, and setAudioState updates the playing badges.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.R;
import flipboard.gui.item.AudioItemTablet;
import flipboard.gui.item.BasicItemView;
import flipboard.gui.item.PageboxList;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.service.audio.AudioState;

/**
 * One page of a section (a "card"): the views of its group's items, in slot order, under an
 * optional header with the section's title.
 */
public class ItemViewHolder extends ViewGroup {
    /**
     * Null for LoadingView, which overrides bindSection, the only method here that reads the group
     * without a null check.
     */
    final Group group;
    public View header;
    public View footer;
    /**
     * Kept in the order added; onMeasure and onLayout place the views by this index, and
     * bindSection pairs them with group.items by it.
     */
    public final List<View> itemViews = new ArrayList<View>();
    public boolean fullBleed;
    public boolean singleAlbum;
    public boolean showsFranchise;
    boolean fullScreen;
    boolean cover;
    /**
     * The kind of page: "image", "video", "section", "audio", or null for posts.
     */
    String kind;
    SectionScrubber scrubber;
    /**
     * Set by bindSection. refresh does nothing until then, and SectionPagerView.addSectionToFeed
     * skips pages where it is still null.
     */
    Section section;
    AudioState audioState;
    /**
     * Over a page of a franchise that spans pages (an album): its title and subtitle.
     */
    SectionFranchiseHeaderOverlay franchiseHeader;

    public ItemViewHolder(Context context, Group group) {
        super(context);
        this.group = group;
        setBackgroundResource(R.color.page_background);
        // The overlay is built only when the group's info carries a title.
        if (group != null && group.info != null && group.info.title != null) {
            franchiseHeader = (SectionFranchiseHeaderOverlay) View.inflate(context, R.layout.section_franchise_header, null);
            franchiseHeader.setTitle(group.info.title);
            franchiseHeader.setSubtitle(group.info.subtitle);
            addView(franchiseHeader);
        }
    }

    public void useImage() {
        kind = "image";
    }

    public void useVideo() {
        kind = "video";
    }

    public void useSection() {
        kind = "section";
    }

    public void useAudio() {
        kind = "audio";
    }

    /**
     * Full screen pages leave out the header's room; returns the setting.
     */
    public boolean setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // Returns its argument, so a caller can store the setting and test it in one step.
        return fullScreen;
    }

    public void showCover() {
        // A cover is always full screen.
        cover = true;
        fullScreen = true;
    }

    public void addItem(View view) {
        // A type with no view adds nothing, as an album without images does.
        if (view == null) {
            return;
        }
        itemViews.add(view);
        // Under the franchise header, which stays on top.
        addView(view, franchiseHeader == null ? -1 : indexOfChild(franchiseHeader));
    }

    public void addHeader() {
        if (header == null) {
            header = View.inflate(getContext(), R.layout.section_header, null);
            // Index 0 makes the header the first child. Calling again does nothing, so a page has
            // at most one header.
            addView(header, 0);
        }
    }

    public void setHeader(Section section) {
        // Does nothing without a header view, so addHeader must run first; the root of the header
        // layout is used as a TextView.
        if (header != null) {
            ((TextView) header).setText(section.getTitle());
        }
    }

    public void setScrubber(SectionScrubber scrubber) {
        this.scrubber = scrubber;
    }

    /**
     * Shows each item of the group in its view.
     */
    public void bindSection(Section section) {
        this.section = section;
        // Stops at the shorter of the two lists, so any extra views or items are left alone.
        for (int i = 0; i < itemViews.size() && i < group.items.size(); i++) {
            View view = itemViews.get(i);
            FeedItem item = group.items.get(i);
            // A hidden item's view holds the overlay in place of its own views.
            if (section.isItemHidden(item)) {
                continue;
            }
            // A PageboxList view takes the group's pagebox rather than its item; without a
            // pagebox, it goes through the checks below like any other view.
            if (view instanceof PageboxList && group.pagebox != null) {
                ((PageboxList) view).setPagebox(group.pagebox);
            } else if (view instanceof BasicItemView) {
                ((BasicItemView) view).setItem(section, item);
            } else if (view instanceof flipboard.gui.section.item.PostItem) {
                ((flipboard.gui.section.item.PostItem) view).setItem(section, item);
            }
        }
    }

    public void layoutItems() {
        requestLayout();
    }

    /**
     * Shows the items again, as they are now.
     */
    public void refresh() {
        if (section != null) {
            bindSection(section);
        }
    }

    /**
     * The page comes back to the front; its views hold their content, so nothing is reloaded.
     */
    public void resume() {
        requestLayout();
    }

    /**
     * The page is shown: its views are laid out with the current size.
     */
    public void start() {
        layoutItems();
    }

    /**
     * The pagebox's items may have changed.
     */
    public void updateSidebar() {
        refresh();
    }

    /**
     * Audio items show whether the current song is theirs and playing.
     */
    public void setAudioState(AudioState state, FeedItem song) {
        // The state is saved even when the page holds no audio view.
        audioState = state;
        for (View view : itemViews) {
            if (view instanceof AudioItemTablet) {
                View badge = view.findViewById(R.id.badge);
                // Only PLAYING lights the badge; other states hide it. INVISIBLE keeps the badge's
                // room, so the item's layout does not shift.
                boolean playing = song != null && song.equals(((AudioItemTablet) view).getFeedItem()) && state == AudioState.PLAYING;
                if (badge != null) {
                    badge.setVisibility(playing ? VISIBLE : INVISIBLE);
                }
            }
        }
    }

    /**
     * The header on top, then the items: one fills the page; with more, the first takes the upper
     * half (the whole width) and the others share the lower half side by side.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(width, height);
        int top = 0;
        if (header != null) {
            // AT_MOST lets the header take its own height, and the items get whatever remains
            // below it.
            header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            top = header.getMeasuredHeight();
        }
        int count = itemViews.size();
        for (int i = 0; i < count; i++) {
            int[] box = box(i, count, width, height - top);
            // EXACTLY forces each item view to the box that box computes, the same call onLayout
            // makes, so measured and laid-out sizes agree.
            itemViews.get(i).measure(MeasureSpec.makeMeasureSpec(box[2], MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(box[3], MeasureSpec.EXACTLY));
        }
        if (franchiseHeader != null) {
            // Measured over the items' area only, below the page header.
            franchiseHeader.setAvailableWidth(width);
            franchiseHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height - top, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        if (header != null) {
            top = header.getMeasuredHeight();
            // The header is placed in local coordinates, from 0 to r - l, not at the parent's l
            // and t.
            header.layout(0, 0, r - l, top);
        }
        int count = itemViews.size();
        for (int i = 0; i < count; i++) {
            int[] box = box(i, count, r - l, b - t - top);
            itemViews.get(i).layout(box[0], top + box[1], box[0] + box[2], top + box[1] + box[3]);
        }
        if (franchiseHeader != null) {
            // Laid out after the items, at the top of their area, so it overlaps the first item.
            franchiseHeader.layout(0, top, r - l, top + franchiseHeader.getMeasuredHeight());
        }
    }

    /**
     * left, top, width, height of item i of count on a width x height page.
     */
    static int[] box(int i, int count, int width, int height) {
        // Handled first so the division below never divides by count - 1 equal to 0; with count 0,
        // onMeasure and onLayout never call this method.
        if (count == 1) {
            return new int[]{0, 0, width, height};
        }
        if (i == 0) {
            return new int[]{0, 0, width, height / 2};
        }
        // Example: 3 items on a 1000 x 801 page give item 0 {0, 0, 1000, 400}, item 1 {0, 400,
        // 500, 401} and item 2 {500, 400, 500, 401}; height - height / 2 gives the odd pixel to
        // the lower row.
        int cellWidth = width / (count - 1);
        return new int[]{(i - 1) * cellWidth, height / 2, cellWidth, height - height / 2};
    }
}
