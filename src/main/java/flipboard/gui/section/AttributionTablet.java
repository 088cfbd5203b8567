/*
 * Builds a tablet attribution header for a feed item: an optional label line on top, then an
 * avatar beside a title, an optional arrow-and-tag row, a service icon and a date line. bindItem
 * starts from the item's primary item. When that item links to a different source item, the source
 * is displayed and the linking item is described either in the label (flipboard items) or in the
 * tag row. setHighlighted and updateDate both recolor text through updateTextColors. While
 * attached to a window the view observes the primary item as an ItemListener, and onMeasure and
 * onLayout place children according to which ones are not GONE.
 */
package flipboard.gui.section;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.Color;
import flipboard.app.Drawable2;
import flipboard.app.Id;
import flipboard.app.Str;
import flipboard.model.Author;
import flipboard.util.Callback;
import flipboard.model.FeedItem;
import flipboard.model.ItemListener;
import flipboard.model.ServiceInfo;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.ItemLabelFormatter;
import flipboard.gui.item.Selectable;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.DateFormatter;
import flipboard.util.ItemActions;
import flipboard.util.StringFormat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AttributionTablet extends Attribution implements ItemListener, Selectable {

    /**
     * Cast from the constructor's context, so inflating outside a FlipboardActivity throws
     * ClassCastException.
     */
    final FlipboardActivity activity;
    private FLImageView avatarView;
    private FLTextView titleView;
    private FLTextView dateView;
    private FLTextView labelView;
    private FLImageView serviceIcon;
    private ImageView arrowView;
    private FLLabelTextView tagView;
    private boolean selected;
    private List<View> tagRowViews;

    FeedItem item;
    FeedItem sourceItem;
    /**
     * Set only when the primary item links to another item: previousItem keeps the primary item
     * and sourceItem becomes the linked one.
     */
    FeedItem previousItem;
    Section section;

    public AttributionTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (FlipboardActivity)context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (FLImageView) findViewById(Id.avatar_view);
        titleView = (FLTextView) findViewById(Id.attribution_title);
        dateView = (FLTextView) findViewById(Id.attribution_date);
        labelView = (FLTextView) findViewById(Id.attribution_label);
        serviceIcon = (FLImageView) findViewById(Id.attribution_service_icon);
        arrowView = (ImageView) findViewById(Id.attribution_arrow);
        tagView = (FLLabelTextView) findViewById(Id.attribution_tag);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void bindItem(Section section, FeedItem feedItem) {
        item = feedItem;
        this.section = section;
        setTag(feedItem);
        sourceItem = feedItem.getPrimaryItem();

        FeedItem linkedItem = sourceItem.getSourceItem();
        // Extras passed with each author link set below, naming this section as the origin and the
        // link type as magazine.
        Bundle subEventExtras = new Bundle();
        subEventExtras.putString("source", "sectionLink");
        subEventExtras.putString("originSectionIdentifier", section.getSectionId());
        subEventExtras.putString("linkType", "magazine");

        // Reference comparison: when getSourceItem returns the same object, the item links nowhere
        // else and the label and tag row are left untouched.
        if (linkedItem != sourceItem) {
            previousItem = sourceItem;
            sourceItem = linkedItem;
            // A flipboard linking item is described in the label as added by its author to the
            // magazine named by its display title. When section.isAuthor holds for that author,
            // the label says only that it was added to the magazine. Any other service fills the
            // tag row instead.
            if (previousItem.service.equals("flipboard")) {
                labelView.setVisibility(VISIBLE);
                String magazineTitle = previousItem.getDisplayTitle();
                Author author = previousItem.getAuthor();
                if (!section.isAuthor(author)) {
                    String label = StringFormat.format(getResources().getString(Str.added_by_label_format), magazineTitle, author.displayName);
                    ItemActions.setAuthorLinks(labelView, label, Collections.singletonList(author), subEventExtras);
                } else {
                    String label = StringFormat.format(getResources().getString(Str.added_to_label_format), magazineTitle);
                    labelView.setText(label);
                }
            } else {
                // Status items put their own title in the tag, and other items put the linked
                // item's title there.
                FeedItem tagFeedItem = item.type.equals("status") ? item : sourceItem;
                tagView.setVisibility(VISIBLE);
                tagView.setText(tagFeedItem.getDisplayTitle());
                arrowView.setVisibility(VISIBLE);
                // tagRowViews is set only here, which is also the only place the arrow and tag
                // become visible. onLayout reads it only in that state.
                tagRowViews = Arrays.asList(arrowView, tagView);
            }
        }

        if (section.isSingleService()) {
            section.getServiceName().equals("flipboard");
        }
        // A missing author image falls back to the placeholder drawable, so bindItem never hides
        // the avatar.
        if (sourceItem.authorImage != null && sourceItem.authorImage.getBestVersion() != null) {
            avatarView.setImage(sourceItem.authorImage.getBestVersion());
        } else {
            avatarView.setDrawable(Drawable2.avatar_placeholder);
        }

        boolean showAuthor = false;
        // Only flipboard items with a non-null author for whom section.isAuthor is false get a
        // by-author title with a link. Every other case falls through to the plain display title.
        if (sourceItem.service != null && sourceItem.service.equals("flipboard")) {
            Author author = sourceItem.getAuthor();
            if (author != null && !section.isAuthor(author)) {
                String label = StringFormat.format(getResources().getString(Str.by_label_format), sourceItem.getDisplayTitle(), author.displayName);
                ItemActions.setAuthorLinks(titleView, label, Collections.singletonList(author), subEventExtras);
                showAuthor = true;
            }
        }

        if (!showAuthor) {
            titleView.setText(sourceItem.getDisplayTitle());
        }

        ServiceInfo service = FlipboardManager.instance.getServiceInfo(sourceItem.service);
        // The icon is hidden for googlereader or when service info or its icon is missing.
        if ("googlereader".equals(sourceItem.service) || service == null || service.icon == null) {
            serviceIcon.setVisibility(GONE);
        } else {
            serviceIcon.setVisibility(VISIBLE);
            serviceIcon.setImage(service.icon);
        }

        // The date line is filled only when the item asks for a date or a label; otherwise
        // dateView keeps its inflated visibility.
        if (sourceItem.showDate || sourceItem.showLabel) {
            updateDate();
        }

    }

    @Override
    public final void clear() {
    }

    @Override
    public final FeedItem getFeedItem() {
        // Returns the bound item, not the primary or linked item that is displayed.
        return item;
    }

    @Override
    public final void setHighlighted(boolean highlighted) {
        if (highlighted != selected) {
            selected = highlighted;
            updateTextColors();
        }
    }

    @Override
    public final boolean isHighlighted() {
        return selected;
    }

    @Override
    public final void addListener(Callback callback) {
        // The callback is not stored here. It is wrapped with this view in an
        // AttributionTabletUpdate and handed to FlipboardManager.post.
        FlipboardManager.instance.post(new AttributionTabletUpdate(this, callback));
    }

    final void updateDate() {
        // item.timestamp is taken as seconds and scaled to milliseconds, so 60 becomes 60000. The
        // time comes from the bound item and the label from sourceItem; a non-empty label is
        // appended after a middle dot.
        StringBuilder sb = new StringBuilder(DateFormatter.formatRelativeTime(getContext(), item.timestamp * 1000l).toString());
        String formattedLabel = ItemLabelFormatter.getLabel(getContext(), sourceItem);
        if (formattedLabel != null && formattedLabel.length() > 0) {
            sb.append(" · ").append(formattedLabel);
        }
        if (sb.length() > 0) {
            dateView.setVisibility(VISIBLE);
            dateView.setText(sb.toString());
        }
        updateTextColors();
    }

    /**
     * Only the title and label follow the highlight; the date and tag keep their colors.
     */
    private void updateTextColors() {
        titleView.setTextColor(getResources().getColor(selected ? Color.text_highlighted : Color.text_normal));
        labelView.setTextColor(getResources().getColor(selected ? Color.text_highlighted : Color.text_normal));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        int myHeight = 0;

        // avatar
        if (avatarView.getVisibility() != GONE) measureChild(avatarView);

        // Space to the right of the avatar. The title fills it exactly, and the tag, arrow and
        // date are capped by it.
        int restWidth = width - avatarView.getMeasuredWidth()  - padding;

        // title
        if (titleView.getVisibility() != GONE)
            titleView.measure(MeasureSpec.makeMeasureSpec(restWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));

        //tag view
        if (!(arrowView.getVisibility() == GONE || tagView.getVisibility() == GONE)) {
            // Arrow and tag are measured only when neither is GONE, which is the same condition
            // onLayout checks before reading tagRowViews.
            arrowView.measure(MeasureSpec.makeMeasureSpec(restWidth, MeasureSpec.AT_MOST),
                              MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            tagView.measure(MeasureSpec.makeMeasureSpec(restWidth, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        }

        // service icon
        if (serviceIcon.getVisibility() != GONE) measureChild(serviceIcon);
        // date
        if (dateView.getVisibility() != GONE) {
            int dateWidth = restWidth;
            // The date shares its row with the service icon, so it loses the icon width plus one
            // spacing.
            if (serviceIcon.getVisibility() != GONE) dateWidth -= (serviceIcon.getMeasuredWidth() + spacing);
            dateView.measure(MeasureSpec.makeMeasureSpec(dateWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        }
        int serviceHeight = titleView.getMeasuredHeight() + dateView.getMeasuredHeight();

        // The avatar row is the taller of the avatar and the text column. The text column counts
        // the taller of tag and arrow, plus title and date. With avatar 48, tag 18, arrow 10,
        // title 20 and date 14 this gives max(48, 18 + 34) = 52.
        myHeight = myHeight + Math.max(avatarView.getMeasuredHeight(), Math.max(tagView.getMeasuredHeight(), arrowView.getMeasuredHeight()) + serviceHeight);

        if (labelView.getVisibility() != GONE) {
            // The label is measured against the full width because onLayout places it above the
            // avatar row, at the left edge.
            labelView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                  MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            myHeight += labelView.getMeasuredHeight();
        }

        if (myHeight != 0) {
            // Adds a spacing above and below the content, plus one between label and avatar row
            // when the label shows. The 52 example with a 16px label and spacing 4 becomes 52 + 16
            // + 12 = 80.
            myHeight += spacing * (labelView.getVisibility() != GONE ? 3 : 2);
        }
        // Width is always the spec size, whatever its mode.
        setMeasuredDimension(width, myHeight);
    }

    private static void measureChild(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        left = 0;
        // Content starts one spacing down; left starts at 0, so the label and avatar sit flush
        // with the left edge.
        top = spacing;

        // label
        if (labelView.getVisibility() != GONE) {
            labelView.layout(left, top, left + labelView.getMeasuredWidth(), top + labelView.getMeasuredHeight());
            top = top + labelView.getMeasuredHeight() + spacing;
        }

        // avatar
        if (avatarView.getVisibility() != GONE) {
            // right briefly holds the avatar's measured height, which serves as its width for a
            // square avatar. The title then starts one spacing after it.
            right = avatarView.getMeasuredHeight();
            avatarView.layout(left, top, left + right, top + avatarView.getMeasuredWidth());
            left = right + spacing;
        }

        // title
        right = left + titleView.getMeasuredWidth();
        bottom = top + titleView.getMeasuredHeight();
        titleView.layout(left, top, right, bottom);

        // Rows below the title start at its bottom edge and at the title's left offset.
        top = bottom;

        // arrow and tag view
        if (!(arrowView.getVisibility() == GONE || tagView.getVisibility() == GONE)) {
            // layoutInRow places the arrow and tag starting at left. Its return value is added to
            // top so that the icon and date go below that row.
            int len = layoutInRow(left, top, tagRowViews);
            top += len;
            bottom += len;
        }

        // service icon
        if (serviceIcon.getVisibility() != GONE) {
            // Centers the icon in a band as tall as the title: a title of 20 and an icon of 12
            // give an offset of 4.
            int centerHeight = (titleView.getMeasuredHeight() - serviceIcon.getMeasuredHeight()) / 2 ;
            right = left + serviceIcon.getMeasuredWidth();
            serviceIcon.layout(left, top + centerHeight, right, top + centerHeight + serviceIcon.getMeasuredHeight());
            left = right + spacing;
        }

        // date
        if (dateView.getVisibility() != GONE) {
            // The date follows the icon on the same row, or starts at the title's left edge when
            // the icon is GONE.
            bottom = top + dateView.getMeasuredHeight();
            dateView.layout(left, top, left + dateView.getMeasuredWidth(), bottom);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observes the primary item, which is previousItem rather than the displayed sourceItem
        // when a link was followed. The null check covers attaching before any bindItem.
        if (item != null) item.getPrimaryItem().addObserver(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the observer that onAttachedToWindow added, again from the primary item.
        if (item != null) item.getPrimaryItem().removeObserver(this);
    }

}
