/*
 * Builds a compact attribution row for a feed item, with an optional author avatar, a one-line
 * caption and an optional service icon laid out left to right. onFinishInflate must run before
 * bindItem or measuring, because it looks up the three child views by id. bindItem fills the child
 * views from the item's primary item and from the service info held by FlipboardManager, then
 * calls refreshStyle. setHighlighted also calls refreshStyle, which applies highlight colors only
 * when the highlight state differs from the one it last applied.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.app.Color;
import flipboard.app.Id;
import flipboard.model.FeedItem;
import flipboard.model.ServiceInfo;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Authorship and source label.
 */
public class AttributionSmall extends Attribution {

    /**
     * Cast from the constructor's context, so inflating this view anywhere but a FlipboardActivity
     * throws ClassCastException.
     */
    private final FlipboardActivity activity;
    private FLImageView avatarView;
    private FLImageView serviceIcon;
    private FLTextView captionView;
    /**
     * selected is the requested highlight state; wasSelected is the state refreshStyle last
     * applied, which lets it skip repeated color updates.
     */
    private boolean selected;
    private boolean wasSelected;

    FeedItem item;
    FeedItem sourceItem;
    private Section section;

    public AttributionSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (FlipboardActivity)context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (FLImageView) findViewById(Id.avatar_view);
        captionView = (FLTextView) findViewById(Id.attribution_title);
        serviceIcon = (FLImageView) findViewById(Id.attribution_service_icon);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void bindItem(Section section, FeedItem feedItem) {
        item = feedItem;
        this.section = section;
        setTag(feedItem);
        // Everything shown comes from the primary item, while the bound item is kept in item and
        // in the view tag.
        sourceItem = feedItem.getPrimaryItem();
        if (sourceItem.authorImage != null && sourceItem.authorImage.getBestVersion() != null) {
            avatarView.setVisibility(VISIBLE);
            avatarView.setImage(sourceItem.authorImage.getBestVersion());
        } else {
            avatarView.setVisibility(GONE);
        }
        ServiceInfo service = FlipboardManager.instance.getServiceInfo(sourceItem.service);
        // The flipboard and googlereader service ids get no icon; every other service shows its
        // icon.
        if ("flipboard".equals(service.id) || "googlereader".equals(service.id)) {
            serviceIcon.setVisibility(GONE);
        } else {
            serviceIcon.setVisibility(VISIBLE);
            serviceIcon.setImage(service.icon);
        }
        if (service.id.equals("linkedin")) {
            System.out.println("Check point");
        }
        // Caption choice: a status item shows its display title. Otherwise it shows the title of
        // the first section link when the list is non-empty and that link and its title are
        // non-null. Otherwise it shows the source text.
        captionView.setText(sourceItem.type != null && sourceItem.type.equals("status") ?
                sourceItem.getDisplayTitle() :
                sourceItem.sectionLinks != null && sourceItem.sectionLinks.size() > 0 && sourceItem.sectionLinks.get(0) != null && sourceItem.sectionLinks.get(0).title != null ?
                        sourceItem.sectionLinks.get(0).title :
                        sourceItem.getSourceText());
        refreshStyle();
    }

    @Override
    public final void clear() {
    }

    @Override
    public final void setHighlighted(boolean highlighted) {
        if (highlighted != selected) {
            selected = highlighted;
            refreshStyle();
        }
    }

    @Override
    public final boolean isHighlighted() {
        return selected;
    }

    private void refreshStyle() {
        String serviceId = sourceItem.service;
        // When the item names no service, the button targets are styled with flipboard's service
        // info.
        if (serviceId == null) {
            serviceId = "flipboard";
        }
        ServiceInfo service = FlipboardManager.instance.getServiceInfo(serviceId);
        // Runs only when the highlight changed since the last refresh. Both flags start false, so
        // the first bindItem of an unhighlighted view leaves the targets and caption color as
        // inflated.
        if (wasSelected != selected) {
            if (flipTarget != null) {
                flipTarget.update(service, ButtonType.flip, false, selected);
            }
            if (authorTarget != null) {
                authorTarget.update(service, ButtonType.author, false, selected);
            }
            captionView.setTextColor(getResources().getColor(selected ? Color.text_highlighted : Color.text_normal));
        }
        wasSelected = selected;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        final int height = MeasureSpec.getSize(heightSpec);
        // Width adds padding on both sides, plus each visible child and one spacing after it. The
        // total is used only when the width spec is not EXACTLY.
        int myWidth = padding * 2;
        int myHeight = 0;
        boolean widthSpecified = MeasureSpec.getMode(widthSpec) == MeasureSpec.EXACTLY;
        if (avatarView.getVisibility() != GONE) {
            measureChild(avatarView);
            myWidth += avatarView.getMeasuredWidth() + spacing;
        }
        if (serviceIcon.getVisibility() != GONE) {
            measureChild(serviceIcon);
            myWidth += serviceIcon.getMeasuredWidth() + spacing;
        }

        // The caption gets what is left. With width 300, avatar 40, icon 20, padding 8 and spacing
        // 4 that is 300-40-20-16-12 = 212. Both measured widths are subtracted whether or not the
        // views are GONE.
        int restWidth = width - avatarView.getMeasuredWidth() - serviceIcon.getMeasuredWidth()- padding * 2 - spacing * 3;
        captionView.measure(MeasureSpec.makeMeasureSpec(restWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));

        myHeight += captionView.getMeasuredHeight();
        myWidth += captionView.getMeasuredWidth();
        // Height is the caption height plus padding and two spacings, counting the one added in
        // setMeasuredDimension. A 30px caption with padding 8 and spacing 4 gives 46. The avatar
        // and icon heights are not counted.
        myHeight += spacing + padding;

        setMeasuredDimension(widthSpecified ? width : myWidth, myHeight + spacing);
    }

    /**
     * Sizes a child exactly to its layout params, so this relies on those params holding fixed
     * pixel sizes.
     */
    private static void measureChild(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        top = left = padding;
        // bottom briefly holds the avatar's right edge: padding plus its measured height, which
        // stands in for its width on a square avatar. The caption starts one spacing after that
        // edge even when the avatar is GONE.
        bottom = left + avatarView.getMeasuredHeight();
        if (avatarView.getVisibility() != GONE) {
            avatarView.layout(left, top, bottom, top + avatarView.getMeasuredWidth());
        }
        left = bottom + spacing;
        right = left + captionView.getMeasuredWidth();
        bottom = top + captionView.getMeasuredHeight();
        captionView.layout(left, top, right, bottom);

        if (serviceIcon.getVisibility() != GONE) {
            left = right + spacing;
            right = left + serviceIcon.getMeasuredWidth();
            // Centers the icon on the caption height, then shifts it down by padding. With caption
            // 30, icon 20 and padding 8, its top lands at 5 + 8 = 13.
            top = (captionView.getMeasuredHeight() - serviceIcon.getMeasuredHeight()) / 2;
            serviceIcon.layout(left, top + padding, right, top + padding + serviceIcon.getMeasuredHeight());
        }

        left = padding;

    }
}
