/*
 * Lays out one feed post inside a tablet section page, picking among image-on-top, full-bleed,
 * image-on-the-right, full-height-image-on-the-right and text-only arrangements. initViews must
 * run first: it finds the container's child views and adds two attribution views, after which
 * setItem fills title, subtitle, byline, kicker and image size from a FeedItem. onMeasure picks
 * the arrangement through chooseLayout unless setLayoutType fixed one, then sizes the children
 * against a shrinking remainingHeight budget, and onLayout places them from those measured sizes.
 * cachedImageWidth keeps the image width steady across measure passes, and onPageOffsetChange
 * loads the image when its page nears and swaps in a fresh image view when it moves away.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.app.Color;
import flipboard.app.Dimen;
import flipboard.app.FlipboardApplication;
import flipboard.app.Id;
import flipboard.app.Layout;
import flipboard.model.FeedItem;
import flipboard.model.ImageInfo;
import flipboard.gui.AttachPosition;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.ImageScale;
import flipboard.gui.section.Attribution;
import flipboard.gui.section.AttributionPhone;
import flipboard.gui.section.AttributionSmall;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;
import flipboard.util.ItemActions;

public final class PostItemTablet implements ItemView {

    /**
     * The constructor's context, cast; used for resources, inflation and opening the item.
     */
    final FlipboardActivity activity;
    ItemLayout layoutType;
    FeedItem feedItem;
    Section section;
    Attribution attributionSmall;
    Attribution attributionPhone;
    FLStaticTextView titleView;
    FLLabelTextView subtitleView;
    FLStaticTextView bylineView;
    FLImageView imageView;
    View overlayView;
    View imageFrameView;
    private final ViewGroup container;
    /**
     * Set by setShown and never cleared here; onMeasure passes it to chooseLayout as
     * forceFullBleed, so once set, every automatically chosen layout is FULL_BLEED.
     */
    private boolean shown;

    /**
     * hasImage gates image loading in onPageOffsetChange and hasKicker decides whether the kicker
     * is measured and placed; setItem is the only place either is set, and only to true.
     */
    private boolean hasImage;
    private boolean hasKicker;
    /**
     * Saved in initViews so onPageOffsetChange can re-add a rebuilt image view with the same
     * layout params and background.
     */
    private ViewGroup.LayoutParams imageLayoutParams;
    private Drawable imageBackground;
    FLLabelTextView kickerView;
    /**
     * True while the current image view has not been given the item's image; onPageOffsetChange
     * sets it to false when it calls loadImage and back to true when it replaces the view.
     */
    private boolean imageAttached = true;
    private boolean noCrop;
    /**
     * When true, onMeasure keeps the layoutType given to setLayoutType instead of calling
     * chooseLayout; clearLayout resets it.
     */
    private boolean layoutSet;

    private boolean noImageFlag = false;
    /**
     * Measured image width in pixels, reused by the IMAGE_RIGHT and IMAGE_RIGHT_FULL_HEIGHT
     * branches of onMeasure so later passes keep the same width; 0 means not yet measured. Those
     * branches overwrite it after measuring, except when IMAGE_RIGHT collapses the image to zero.
     */
    private int cachedImageWidth = 0;

    // Called from ItemClickListener when the small attribution is tapped.
    static void openItem(PostItemTablet itemView) {
        ItemActions.openItem(itemView.feedItem, itemView.section, itemView.activity);
    }

    /**
     * The context must be a FlipboardActivity or the cast throws ClassCastException. No views are
     * looked up here; initViews must run before setItem, setLayoutType or onMeasure, which all
     * dereference the view fields.
     */
    public PostItemTablet(Context context, ViewGroup container) {
        this.activity = (FlipboardActivity) context;
        this.container = container;
    }

    @Override
    public void initViews() {
        titleView = (FLStaticTextView) container.findViewById(Id.title);
        subtitleView = (FLLabelTextView) container.findViewById(Id.subtitle);
        bylineView = (FLStaticTextView) container.findViewById(Id.byline);

        imageView = (FLImageView) container.findViewById(Id.image);
        // Keeps the image view's original layout params and background so the replacement built in
        // onPageOffsetChange sits and looks the same.
        imageLayoutParams = imageView.getLayoutParams();
        imageBackground = imageView.getBackground();
        overlayView = container.findViewById(Id.overlay);
        imageFrameView = container.findViewById(Id.image_frame);
        kickerView = (FLLabelTextView) container.findViewById(Id.kicker);

        // Both attribution variants are inflated and added; onMeasure later makes exactly one of
        // them visible depending on the available height. Calling initViews again would add a
        // second pair.
        attributionPhone = (AttributionPhone) View.inflate(activity, Layout.attribution_phone, null);
        attributionSmall = (AttributionSmall) View.inflate(activity, Layout.attribution_small, null);
        container.addView(attributionPhone);
        container.addView(attributionSmall);
    }

    /**
     * Only records the flag; nothing requests a layout here, so it takes effect on the next
     * onMeasure that calls chooseLayout.
     */
    @Override
    public void setShown() {
        shown = true;
    }

    /**
     * Binds the item's content to the views found by initViews. Missing pieces are hidden here: a
     * null title, no author name or username, or no image makes that view GONE.
     */
    @Override
    public void setItem(Section section, FeedItem item) {
        this.feedItem = item;
        this.section = section;
        String titleText = item.getTitle();
        if (titleText != null) {
            titleView.setText(titleText);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Grab the original content item.
        FeedItem originalFeedItem = item.getPrimaryItem();
        FeedItem sourceItem = originalFeedItem.getSourceItem();
        // The subtitle comes from the source item when it is a different object from the primary
        // item (a reference comparison), otherwise from the primary item.
        boolean isGig = sourceItem != originalFeedItem;
        FeedItem originalItem = isGig ? sourceItem : originalFeedItem;
        // The subtitle is made visible only when it has non-whitespace text; otherwise its
        // visibility is left as the layout defines it.
        if (originalItem.getSubtitle() != null && !originalItem.getSubtitle().trim().isEmpty()) {
            subtitleView.setText(originalItem.getSubtitle());
            subtitleView.setVisibility(View.VISIBLE);
        }

        // Get author info from the flipboard item.
        String authorName = item.getAuthorDisplayName();
        // The byline is shown when either the display name or the primary item's username exists,
        // but its text comes from getByline, not from the name.
        if (authorName == null) {
            authorName = item.getPrimaryItem().getAuthorUsername();
        }
        if (authorName != null) {
            String bylineRelativeTime = item.getByline(section);
            bylineView.setFormattedText(bylineRelativeTime, item.bylineData);
        } else {
            bylineView.setVisibility(View.GONE);
        }

        // Kicker and image size are handled only for items with an image; the kicker text is
        // upper-cased with the default locale.
        if (item.getImage() != null) {
            hasImage = true;
            if (item.kicker != null) {
                hasKicker = true;
                kickerView.setText(item.kicker.toUpperCase());
                kickerView.setVisibility(View.VISIBLE);
            }
            ImageInfo imageInfo = item.getImageInfo();
            if (imageInfo != null) {
                // A "nocrop" hint switches the image to FIT scaling; without image info the view
                // keeps its default scaling and gets no size.
                noCrop = imageInfo.hints != null && imageInfo.hints.contains("nocrop");
                if (noCrop) {
                    imageView.setScaling(ImageScale.FIT);
                }

                imageView.setImageSize(imageInfo.width, imageInfo.height);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Both attributions are bound because which one shows is decided later in onMeasure; only
        // the small one opens the item on tap.
        attributionSmall.bindItem(section, item);
        attributionPhone.bindItem(section, item);
        attributionSmall.setOnClickListener(new ItemClickListener(this));
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    public int getCachedImageWidth() {
        return cachedImageWidth;
    }

    /**
     * Setting 0 makes the next measure pass compute the image width afresh.
     */
    @Override
    public void setCachedImageWidth(int width) {
        cachedImageWidth = width;
    }

    @Override
    public ItemLayout getLayoutType() {
        return layoutType;
    }

    /**
     * Fixes the layout and stops onMeasure from choosing one until clearLayout. Visibility and
     * colors for the layout are applied right away, then a new layout pass is requested.
     */
    public void setLayoutType(ItemLayout layoutType) {
        this.layoutType = layoutType;
        layoutSet = true;
        overlayView.setVisibility(layoutType == ItemLayout.FULL_BLEED ? View.VISIBLE : View.GONE);
        bylineView.setVisibility(layoutType == ItemLayout.FULL_BLEED ? View.GONE : View.VISIBLE);
        // Only a currently visible attribution is inverted here; onMeasure inverts the one it
        // shows when the layout is FULL_BLEED.
        if (attributionSmall.getVisibility() == View.VISIBLE) {
            attributionSmall.setInverted(layoutType == ItemLayout.FULL_BLEED);
        }
        if (attributionPhone.getVisibility() == View.VISIBLE) {
            attributionPhone.setInverted(layoutType == ItemLayout.FULL_BLEED);
        }
        titleView.setTextColor(layoutType == ItemLayout.FULL_BLEED ? container.getResources().getColor(Color.title_full_bleed) : container.getResources().getColor(Color.title_default));

        // Only IMAGE_RIGHT uses the byline's attached area, which onMeasure sets; other layouts
        // clear it so no area left from an earlier IMAGE_RIGHT pass remains.
        if (layoutType != ItemLayout.IMAGE_RIGHT) {
            bylineView.setAttachedArea(null, 0, 0);
        }
        if (layoutType == ItemLayout.IMAGE_RIGHT_FULL_HEIGHT) {
            kickerView.setVisibility(View.GONE);
        }
        imageView.setVisibility(layoutType != ItemLayout.NO_IMAGE ? View.VISIBLE : View.GONE);
        container.requestLayout();
    }

    /**
     * Returns to automatic choice: layoutType stays null until the next onMeasure runs
     * chooseLayout. The image view is made visible again because NO_IMAGE may have hidden it.
     */
    public void clearLayout() {
        layoutSet = false;
        bylineView.setAttachedArea(null, 0, 0);
        imageView.setVisibility(View.VISIBLE);
        layoutType = null;
        container.requestLayout();
    }

    /**
     * Measures in a fixed order: pick the attribution, choose the layout, then spend
     * remainingHeight on kicker, image, title and byline, subtracting each measured height and
     * clamping at 0. Sizes are pixels; dp values (pixels divided by density) are used only for
     * thresholds. feedItem must already be set.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ImageInfo imageInfo = feedItem.getImageInfo();
        int width = 0;
        int height = 0;
        if (imageInfo != null) {
            width = imageInfo.width;
            height = imageInfo.height;
        }

        int totalWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int inWidth = totalWidth - container.getPaddingLeft() - container.getPaddingRight();
        int inHeight = totalHeight - container.getPaddingTop() - container.getPaddingBottom();

        // Spacing between children in pixels, read from resources on each pass.
        int importantPadding = activity.getResources().getDimensionPixelSize(Dimen.item_padding);

        //Measure the attribution
        Attribution attribution = attributionSmall;
        final float density = activity.getResources().getDisplayMetrics().density;
        float maxWidthDIP = 0;
        float maxHeightDIP = 0;
        // With a non-positive density the dp limits fall back to pixel values.
        if (density > 0) {
            maxHeightDIP = inHeight / density;
            maxWidthDIP = inWidth / density;
        } else {
            maxHeightDIP = inHeight;
            maxWidthDIP = inWidth;
        }

        int totalHeightDIP = (int) (totalHeight / density);
        // Areas taller than 230 dp get the phone attribution measured to exactly the total width;
        // shorter ones get the small attribution at most that wide. For example 600 px at density
        // 2 is 300 dp, so the phone attribution shows.
        if (totalHeightDIP > 230) {
            attributionPhone.setVisibility(View.VISIBLE);
            attributionSmall.setVisibility(View.GONE);
            attribution = attributionPhone;
            attribution.measure(View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(inHeight, View.MeasureSpec.AT_MOST));
        } else {
            attributionPhone.setVisibility(View.GONE);
            attributionSmall.setVisibility(View.VISIBLE);
            attribution = attributionSmall;
            attribution.measure(View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(inHeight, View.MeasureSpec.AT_MOST));
        }
        // This height, paired with the padded inner width, is what chooseLayout sees.
        int remainingHeight = totalHeight - attribution.getMeasuredHeight();

        if (!layoutSet) {
            layoutType = chooseLayout(inWidth, remainingHeight, feedItem, shown);
        }

        // Repeats what setLayoutType does, because an automatically chosen FULL_BLEED never goes
        // through setLayoutType.
        if (layoutType == ItemLayout.FULL_BLEED) {
            overlayView.setVisibility(View.VISIBLE);
            if (attribution.getVisibility() == View.VISIBLE) {
                attribution.setInverted(true);
            }
            titleView.setTextColor(container.getResources().getColor(Color.title_full_bleed));
        }

        // The layouts with text at the bottom also give up the top padding.
        if (layoutType == ItemLayout.NO_IMAGE || layoutType == ItemLayout.IMAGE_RIGHT) {
            remainingHeight = Math.max(0, remainingHeight - container.getPaddingTop());
        }

        // Only items with a known image width get the IMAGE_TOP image measured here; the kicker
        // takes up to half the remaining height first and its height leaves the budget before the
        // image is measured.
        if (width > 0) {
            if (layoutType == ItemLayout.IMAGE_TOP) {
                // image top layout also has kicker and byline, but no desc
                if (hasKicker) {
                    kickerView.measure(View.MeasureSpec.makeMeasureSpec(inWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(remainingHeight / 2, View.MeasureSpec.AT_MOST));
                    remainingHeight = Math.max(0, remainingHeight - kickerView.getMeasuredHeight());
                }
                // The image spans the full width, padding included, and may take whatever height
                // is left.
                imageView.measure(View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
                // A kicker wider than the image is re-measured to the image's width, keeping its
                // earlier height.
                if (kickerView.getMeasuredWidth() > imageView.getMeasuredWidth()) {
                    kickerView.measure(View.MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(kickerView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                }
                remainingHeight = Math.max(0, remainingHeight - imageView.getMeasuredHeight());
            }
        }

        int descLength = feedItem.description != null ? feedItem.description.length() : 0;

        // For IMAGE_TOP the title only has the height below the image, converted to dp.
        float titleHeightDIP = maxHeightDIP;
        if (layoutType == ItemLayout.IMAGE_TOP) {
            titleHeightDIP -= imageView.getMeasuredHeight() / density;
        }

        // Tiers use dp, while setTextSize takes pixel sizes. For a 600x400 dp area, a
        // 50-char description gets xlarge, 80 chars gets large and 120 gets medium.
        if (maxWidthDIP < 300 || titleHeightDIP < 130) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(Dimen.title_size_small));
        } else if (maxWidthDIP < 300 || maxHeightDIP < 250 || descLength > 100) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(Dimen.title_size_medium));
        } else if (maxWidthDIP > 500 && maxHeightDIP > 250 && descLength < 60) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(Dimen.title_size_xlarge));
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(Dimen.title_size_large));
        }

        // The FULL_BLEED image covers the whole measured area, so the title lies over it; the
        // title is still limited by remainingHeight.
        if (layoutType == ItemLayout.FULL_BLEED) {
            imageView.measure(View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.EXACTLY));
            if (titleView.getVisibility() == View.VISIBLE) {
                titleView.measure(View.MeasureSpec.makeMeasureSpec(inWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
                remainingHeight = Math.max(0, remainingHeight - titleView.getMeasuredHeight());
            }
            // The overlay is as wide as the image and as tall as attribution plus title plus six
            // paddings, for example 80 + 120 + 6 × 16 = 296 px.
            final int overlayTitleHeight = attribution.getMeasuredHeight() + titleView.getMeasuredHeight() + importantPadding * 6;
            overlayView.measure(View.MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(overlayTitleHeight, View.MeasureSpec.EXACTLY));
        } else if (titleView.getVisibility() == View.VISIBLE) {
            // IMAGE_RIGHT_FULL_HEIGHT skips this because its title is measured later in the
            // narrower column beside the image.
            if (layoutType != ItemLayout.IMAGE_RIGHT_FULL_HEIGHT) {
                titleView.measure(View.MeasureSpec.makeMeasureSpec(inWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
                remainingHeight = Math.max(0, remainingHeight - titleView.getMeasuredHeight());
            }
        }

        remainingHeight = Math.max(0, remainingHeight - importantPadding);

        // IMAGE_RIGHT starts from an image half the inner width with the source aspect ratio. The
        // divisions need nonzero image width and height, which chooseLayout ensures whenever it
        // returns this layout.
        if (layoutType == ItemLayout.IMAGE_RIGHT) {
            int imageWidth = inWidth / 2;
            int imageHeight = imageWidth * height / width;
            remainingHeight = Math.max(0, remainingHeight - importantPadding);
            // When the half-width image is too tall, width is scaled to fit the height left. For
            // inWidth 800 and a 1200×800 image the first try is 400×266; with 200 px left it
            // becomes 200 × 1200 / 800 = 300 px wide.
            if (imageHeight > remainingHeight) {
                imageWidth = remainingHeight * width / height;
                // A cached width takes precedence, keeping the image as wide as in earlier passes.
                if (cachedImageWidth != 0) {
                    imageWidth = cachedImageWidth;
                }
                // Images 100 px wide or less are measured to 0×0 and the cache is left unchanged.
                if (imageWidth > 100) {
                    int offset = 0;
                    if (hasKicker) {
                        kickerView.measure(View.MeasureSpec.makeMeasureSpec(imageWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
                        offset = kickerView.getMeasuredHeight();
                    }
                    // The kicker's height comes out of the image height so both fit in
                    // remainingHeight.
                    imageView.measure(View.MeasureSpec.makeMeasureSpec(imageWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(remainingHeight - offset, View.MeasureSpec.EXACTLY));
                    cachedImageWidth = imageView.getMeasuredWidth();
                } else {
                    imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
                }
            } else {
                // When the half-width image fits, its width is at most imageWidth unless a cached
                // width makes it exact, and its height is fixed to imageHeight less the kicker.
                int imageWidthSpec = View.MeasureSpec.AT_MOST;
                if (cachedImageWidth != 0) {
                    imageWidth = cachedImageWidth;
                    imageWidthSpec = View.MeasureSpec.EXACTLY;
                }
                if (hasKicker) {
                    kickerView.measure(View.MeasureSpec.makeMeasureSpec(imageWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(imageHeight, View.MeasureSpec.AT_MOST));
                }
                imageView.measure(View.MeasureSpec.makeMeasureSpec(imageWidth, imageWidthSpec), View.MeasureSpec.makeMeasureSpec(hasKicker ? imageHeight - kickerView.getMeasuredHeight() : imageHeight, View.MeasureSpec.EXACTLY));
                cachedImageWidth = imageView.getMeasuredWidth();
                // A kicker wider than the final image is re-measured to the image width.
                if (hasKicker && kickerView.getMeasuredWidth() > imageView.getMeasuredWidth()) {
                    kickerView.measure(View.MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(imageHeight, View.MeasureSpec.AT_MOST));
                }
            }
            // The byline gets a TOP_RIGHT attached area of width inner width minus image width and
            // padding, and height image plus drop-shadow padding plus kicker. For inWidth 800, a
            // 300×200 image, 16 px padding and a 30 px kicker that is 484 and 246.
            if (bylineView.getVisibility() == View.VISIBLE) {
                int offset;
                int dropShadowOffset = importantPadding;
                offset = imageView.getMeasuredHeight() + dropShadowOffset;
                if (hasKicker) {
                    offset += kickerView.getMeasuredHeight();
                }
                bylineView.setAttachedArea(AttachPosition.TOP_RIGHT, inWidth - imageView.getMeasuredWidth() - importantPadding, offset);
                bylineView.measure(View.MeasureSpec.makeMeasureSpec(inWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
                remainingHeight = Math.max(0, remainingHeight - bylineView.getMeasuredHeight());
            }
        } else {
            if (layoutType == ItemLayout.IMAGE_RIGHT_FULL_HEIGHT) {
                // The image takes the full inner height less two paddings, and less the phone
                // attribution's height when that one is shown; the small attribution instead
                // limits the width below.
                int imageViewHeight = inHeight - importantPadding * 2;
                if (attribution == attributionPhone) {
                    imageViewHeight -= attribution.getMeasuredHeight();
                }
                ImageInfo image = feedItem.getImageInfo();
                // Width follows the source aspect ratio; image info is used without a null check,
                // relying on chooseLayout picking this layout only for image info with nonzero
                // size.
                int imageViewWidth = imageViewHeight * image.width / image.height;
                if (attribution == attributionSmall) {
                    // With the small attribution, the image may be no wider than the room left
                    // beside it.
                    int attributionAllowedWidth = inWidth - attribution.getMeasuredWidth() - importantPadding;
                    imageViewWidth = Math.min(imageViewWidth, attributionAllowedWidth);
                }
                // Never wider than two fifths of the inner width, such as 320 px of an 800 px row.
                imageViewWidth = Math.min(imageViewWidth, inWidth * 2 / 5);

                int viewSpecMode = View.MeasureSpec.AT_MOST;
                // A cached width replaces all these limits and is applied exactly.
                if (cachedImageWidth != 0) {
                    imageViewWidth = cachedImageWidth;
                    viewSpecMode = View.MeasureSpec.EXACTLY;
                }

                if (imageViewWidth > 100) {
                    imageView.measure(View.MeasureSpec.makeMeasureSpec(imageViewWidth, viewSpecMode), View.MeasureSpec.makeMeasureSpec(imageViewHeight, View.MeasureSpec.EXACTLY));
                } else {
                    imageView.measure(View.MeasureSpec.makeMeasureSpec(0, viewSpecMode), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
                }

                cachedImageWidth = imageView.getMeasuredWidth();
                // Once the image is sized, the title drops to the small size if the text column
                // beside it is under 300 dp. For maxWidthDIP 400, a 300 px image and 16 px padding
                // at density 2: 400 − 158 = 242, so small.
                if ((int) (maxWidthDIP - (cachedImageWidth + importantPadding) / density) < 300 || titleHeightDIP < 130) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(Dimen.title_size_small));
                }

                // The frame view is given exactly the image's measured size.
                imageFrameView.measure(View.MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(imageView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));

                // measure the title and subtitle
                inWidth -= imageView.getMeasuredWidth() + importantPadding;
                // Title and subtitle are measured into the column left of the image; inWidth was
                // just reduced, so the byline below gets this narrower width too.
                if (titleView.getVisibility() == View.VISIBLE) {
                    titleView.measure(View.MeasureSpec.makeMeasureSpec(inWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
                    remainingHeight = Math.max(0, remainingHeight - titleView.getMeasuredHeight());
                }
                if (subtitleView.getVisibility() == View.VISIBLE) {
                    subtitleView.measure(View.MeasureSpec.makeMeasureSpec(inWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
                    remainingHeight = Math.max(0, remainingHeight - subtitleView.getMeasuredHeight());
                }
            }

            // One more padding comes off before the byline, which takes what height is left.
            remainingHeight = Math.max(0, remainingHeight - importantPadding);

            if (bylineView.getVisibility() == View.VISIBLE) {
                bylineView.measure(View.MeasureSpec.makeMeasureSpec(inWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
            }
        }

    }

    /**
     * Places children from the sizes onMeasure set, so it must follow onMeasure with the same
     * layoutType. Coordinates are relative to the container; a null layoutType places only the
     * attribution.
     */
    @Override
    public void onLayout(int left, int top, int right, int bottom) {
        final int width = right - left;
        final int height = bottom - top;
        final int importantPadding = activity.getResources().getDimensionPixelSize(Dimen.item_padding);
        final int padLeft = container.getPaddingLeft();
        final int padTop = container.getPaddingTop();
        int y;

        // Lay out whichever attribution is currently shown
        Attribution attribution = attributionSmall;
        // The phone attribution is used when visible; otherwise the small one, which may also be
        // hidden.
        if (attributionPhone.getVisibility() == View.VISIBLE) {
            attribution = attributionPhone;
        }
        //layout the attribution
        int attributionTop = height;
        // The attribution sits at the bottom left; when hidden, attributionTop stays at the full
        // height so bottom-up placement starts at the bottom edge.
        if (attribution.getVisibility() == View.VISIBLE) {
            attributionTop = height - attribution.getMeasuredHeight();
            int x = 0;
            attribution.layout(x, attributionTop, x + attribution.getMeasuredWidth(), height);
        }

        // IMAGE_TOP stacks image, kicker, title and byline downward from y = 0.
        if (layoutType == ItemLayout.IMAGE_TOP) {
            imageView.layout(0, 0, 0 + imageView.getMeasuredWidth(), 0 + imageView.getMeasuredHeight());
            y = imageView.getMeasuredHeight() + 0;

            if (hasKicker) {
                // The kicker is right-aligned to the image's right edge, pulled in by the left
                // padding.
                int kx = 0 + imageView.getMeasuredWidth() - kickerView.getMeasuredWidth() - container.getPaddingLeft();
                int ky = y;
                kickerView.layout(kx, ky, kx + kickerView.getMeasuredWidth(), ky + kickerView.getMeasuredHeight());
                y += kickerView.getMeasuredHeight();
            }

            y += importantPadding;
            if (titleView.getVisibility() == View.VISIBLE) {
                int titleX = padLeft;
                int titleY = y;
                titleView.layout(titleX, titleY, titleX + titleView.getMeasuredWidth(), titleY + titleView.getMeasuredHeight());
                y += titleView.getMeasuredHeight() + importantPadding;
            }

            // byline
            if (bylineView.getVisibility() == View.VISIBLE) {
                int byx = padLeft;
                int byWidth = bylineView.getMeasuredWidth();
                int byy = y;
                bylineView.layout(byx, byy, byx + byWidth, byy + bylineView.getMeasuredHeight());
            }
        } else if (layoutType == ItemLayout.FULL_BLEED) {
            imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
            y = imageView.getMeasuredHeight();
            int oy = overlayView.getMeasuredHeight();
            overlayView.layout(0, y - oy, imageView.getMeasuredWidth(), y);
            y -= importantPadding;
            if (hasKicker) {
                int kx = padLeft + imageView.getMeasuredWidth() - kickerView.getMeasuredWidth();
                int ky = y;
                kickerView.layout(kx, ky, kx + kickerView.getMeasuredWidth(), ky + kickerView.getMeasuredHeight());
                y -= kickerView.getMeasuredHeight();
            }

            if (titleView.getVisibility() == View.VISIBLE) {
                int titleX = padLeft;
                int titleY;
                // With an overlaid attribution, the title ends one padding above the attribution
                // instead of at the running y.
                if (!attribution.isOverlaid()) {
                    titleY = y - titleView.getMeasuredHeight();
                } else {
                    titleY = attributionTop - importantPadding - titleView.getMeasuredHeight();
                }
                int titleWidth = titleView.getMeasuredWidth();
                int titleHeight = titleView.getMeasuredHeight();
                titleView.layout(titleX, titleY, titleX + titleWidth, titleY + titleHeight);
            }
        } else if (layoutType == ItemLayout.IMAGE_RIGHT || layoutType == ItemLayout.NO_IMAGE) {
            // Text-only and image-right layouts build upward: the byline ends one padding above
            // the attribution.
            y = attributionTop - importantPadding;

            int byx = padLeft;
            int byWidth = bylineView.getMeasuredWidth();
            int byHeight = bylineView.getMeasuredHeight();
            int byy = y - byHeight;
            bylineView.layout(byx, byy, byx + byWidth, y);

            // The image is right-aligned inside the right padding.
            int ix = width - container.getPaddingRight() - imageView.getMeasuredWidth();
            int iy;
            int iy2;
            boolean kickerVisible = (kickerView.getVisibility() != View.GONE);
            int imageHeight = imageView.getMeasuredHeight();
            // When kicker plus image is taller than the byline, the image block ends at the
            // byline's bottom, raised by kicker and padding when the kicker shows; otherwise the
            // image starts at the byline's top.
            if (kickerView.getMeasuredHeight() + imageHeight > bylineView.getMeasuredHeight()) {
                iy = y - imageView.getMeasuredHeight();
                if (kickerVisible) {
                    iy -= importantPadding + kickerView.getMeasuredHeight();
                }
                iy2 = iy + imageHeight;
            } else {
                iy = byy;
                iy2 = iy + imageHeight;
            }

            // The kicker runs from one padding below the image down to the byline's bottom.
            if (kickerVisible) {
                kickerView.layout(ix, iy2 + importantPadding, ix + kickerView.getMeasuredWidth(), y);
            }

            imageView.layout(ix, iy, ix + imageView.getMeasuredWidth(), iy2);

            // The title ends one padding above whichever of image or byline starts higher.
            y = Math.min(iy, byy) - importantPadding;

            int titleX = padLeft;
            int titleY = y - titleView.getMeasuredHeight();
            titleView.layout(titleX, titleY, titleX + titleView.getMeasuredWidth(), y);
        } else if (layoutType == ItemLayout.IMAGE_RIGHT_FULL_HEIGHT) {
            // IMAGE_RIGHT_FULL_HEIGHT is placed top-down: image at the top right, one padding in
            // from the edge, title at the top left, byline one padding below the title.
            int ix = width - importantPadding;
            int iy = padTop;
            imageView.layout(ix - imageView.getMeasuredWidth(), iy, ix, iy + imageView.getMeasuredHeight());

            int tx = padLeft;
            int ty = padTop;
            titleView.layout(tx, ty, tx + titleView.getMeasuredWidth(), ty + titleView.getMeasuredHeight());

            int bx = padLeft;
            int by = padTop + titleView.getMeasuredHeight() + importantPadding;
            bylineView.layout(bx, by, bx + bylineView.getMeasuredWidth(), by + bylineView.getMeasuredHeight());
        }
    }

    /**
     * Loads the image when the page nears the current one and, when it moves away, replaces the
     * loaded image view with a new one. imageAttached makes each change happen once per approach
     * or departure, so repeated offsets do nothing.
     */
    @Override
    public void onPageOffsetChange(boolean flipping, int pageOffset) {
        FlipboardManager.instance.trace("PostItemTablet:onPageOffsetChange");

        if (hasImage) {
            if (AndroidUtil.isNearCurrentPage(flipping, pageOffset)) {
                if (imageAttached) {
                    imageAttached = false;
                    imageView.loadImage(feedItem);
                }
            } else {
                if (!imageAttached) {
                    imageAttached = true;

                    // The new FLImageView is built from the old one, given the saved background
                    // and inserted at index 0 with the saved layout params, so it keeps the first
                    // child slot; every field use afterwards refers to the new view.
                    container.removeView(imageView);
                    imageView = new FLImageView(activity, imageView);
                    imageView.setBackgroundDrawable(imageBackground);
                    container.addView(imageView, 0, imageLayoutParams);
                }
            }
        }
    }

    /**
     * Only the phone attribution receives onActive, and only when onMeasure made it visible.
     */
    @Override
    public void onActive() {
        if (attributionPhone.getVisibility() == View.VISIBLE) {
            attributionPhone.onActive();
        }
    }

    /**
     * Chooses a layout from the pixel area, converted to dp with the application's density, and
     * the item's image and text lengths. onMeasure calls it with the inner width and the height
     * left after the attribution.
     */
    public static ItemLayout chooseLayout(int width, int height, FeedItem item, boolean forceFullBleed) {
        ItemLayout layoutType;
        float density = FlipboardApplication.instance.getResources().getDisplayMetrics().density;
        int widthDP = (int) (width / density);
        int heightDP = (int) (height / density);
        // Being shown forces FULL_BLEED before any other check, even for items without an image.
        if (forceFullBleed) {
            layoutType = ItemLayout.FULL_BLEED;
        } else if (item.getImage() == null) {
            layoutType = ItemLayout.NO_IMAGE;
        } else if (width == 0 || height == 0 || widthDP * heightDP < 21000) {
            layoutType = ItemLayout.NO_IMAGE;
        } else {
            ImageInfo imageInfo = item.getImageInfo();
            int imageWidth = 0;
            int imageHeight = 0;
            if (imageInfo != null) {
                imageWidth = imageInfo.width;
                imageHeight = imageInfo.height;
            }

            // Missing image info or a zero dimension also gives NO_IMAGE, which keeps the
            // divisions below from dividing by zero.
            if (imageWidth == 0 || imageHeight == 0) {
                layoutType = ItemLayout.NO_IMAGE;
            } else {
                // height left below the image when it is scaled to the full width, in dp
                int heightForDesc = (int) ((height - (float) imageHeight / imageWidth * width) / density);

                // Text space needed below the image, in dp: 50 for a title over 3 characters, 50
                // more over 40, and 50 more for an author name over 20.
                int minHeightForDesc = 0;

                if (item.getTitle() != null) {
                    if (item.getTitle().length() > 3) {
                        minHeightForDesc = 50;
                    }
                    if (item.getTitle().length() > 40) {
                        minHeightForDesc += 50;
                    }
                }

                if (item.getAuthorDisplayName() != null) {
                    if (item.getAuthorDisplayName().length() > 20) {
                        minHeightForDesc += 50;
                    }
                }

                // IMAGE_TOP needs more than that space below a full-width landscape image whose
                // pixel width exceeds widthDP / 1.3. For an 800×800 px area at density 2 and a
                // 1200×800 image, heightForDesc = (800 − 533) / 2 = 133 dp; a 50-character title
                // needs 100, and 1200 > 307, so IMAGE_TOP.
                if (heightForDesc > minHeightForDesc && imageWidth > imageHeight && imageWidth > widthDP / 1.3) {
                    layoutType = ItemLayout.IMAGE_TOP;
                } else if (heightDP < 180 || ((float) imageWidth / imageHeight * heightDP / widthDP <= 0.5f)) {
                    layoutType = ItemLayout.IMAGE_RIGHT_FULL_HEIGHT;
                } else {
                    layoutType = ItemLayout.IMAGE_RIGHT;
                }
            }
        }
        return layoutType;
    }
}
