/*
 * Bottom control row that places a header view at the left, then a current-page label, a seek bar
 * and a total-page label as a centered block, a busy indicator after it and a compose icon pinned
 * right. setNumberOfPages and setPosition map a page index onto the seek bar's 0 to 10000
 * progress, while user drags map progress back to a page and notify the ScrubberListener, which
 * also hears onPagerIdle when a drag ends. drawForPage paints the row onto any canvas for a given
 * page by setting the position briefly and restoring it. onFinishInflate must run first, since
 * every other method uses the children it finds by id.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import flipboard.app.Dimen;
import flipboard.app.Drawable2;
import flipboard.app.Id;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLLabelTextView;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

/**
 * Control that manages page labels, progress scrubber, busy indicator and compose button.
 */
@SuppressWarnings("unused")
public class SectionScrubber extends ViewGroup implements SeekBar.OnSeekBarChangeListener {
    private FLLabelTextView currentLabel;
    private FLLabelTextView totalLabel;
    private SeekBar seekBar;
    private FLBusyView busyView;
    private View composeView;
    private View headerView;

    /**
     * Starts at 5 until setNumberOfPages runs; it caps the seek bar width and scales progress both
     * ways.
     */
    int pageCount = 5;
    /**
     * Last page index shown, set by setPosition or by a user drag; a drag to the same page does
     * not call the listener again.
     */
    private int position;
    private ScrubberListener listener;
    Paint paint = new Paint();
    /**
     * Tallest child from the last onMeasure, exposed through getMaxChildHeight; onLayout computes
     * its own local value instead.
     */
    private int maxChildHeight;

    public SectionScrubber(Context context) {
        super(context);
    }

    public SectionScrubber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionScrubber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        currentLabel = (FLLabelTextView) findViewById(Id.scrubber_current);
        totalLabel = (FLLabelTextView) findViewById(Id.scrubber_total);

        seekBar = (SeekBar) findViewById(Id.scrubber_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // A fixed range of 10000 keeps progress fine-grained whatever the page count, so the
        // mapping is pure scaling.
        seekBar.setMax(10000);

        busyView = (FLBusyView) findViewById(Id.scrubber_busy);

        composeView = findViewById(Id.scrubber_compose);
        headerView = findViewById(Id.scrubber_header);
    }

    public final void hideLabels() {
        // Only currentLabel is checked, because both labels always change visibility together
        // here.
        if (currentLabel.getVisibility() != View.GONE) {
            currentLabel.setVisibility(View.GONE);
            totalLabel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        // measure all children first
        maxChildHeight = 0;

        // Lets each child take its natural size.
        int unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        if (currentLabel.getVisibility() != View.GONE) {
            currentLabel.measure(unspecifiedSpec, unspecifiedSpec);
            totalLabel.measure(unspecifiedSpec, unspecifiedSpec);
        }

        if (composeView.getVisibility() != View.GONE) {
            composeView.measure(unspecifiedSpec, unspecifiedSpec);
        }

        // The busy view is a square whose side equals the compose icon's measured height.
        int iconMeasureSpec = MeasureSpec.makeMeasureSpec(composeView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        busyView.measure(iconMeasureSpec, iconMeasureSpec);

        int iconWidths = composeView.getMeasuredWidth() + busyView.getMeasuredWidth();

        headerView.measure(unspecifiedSpec, unspecifiedSpec);

        maxChildHeight = Math.max(busyView.getMeasuredHeight(), composeView.getMeasuredHeight());
        maxChildHeight = Math.max(maxChildHeight, headerView.getMeasuredHeight());
        maxChildHeight = Math.max(maxChildHeight, totalLabel.getMeasuredHeight());

        // Reserved space is subtracted twice below, once per side: with width 1080, labels 40 and
        // 40, icons 60 and 60, spacing 16 and spacing_wide 32, progressMaxWidth = 1080 - 80 - 304
        // - 32 = 664.
        int iconsReservedSpace = iconWidths + 2 * getResources().getDimensionPixelSize(Dimen.spacing);

        // make the progress bar take up all the available space
        int progressMaxWidth = measuredWidth
                        - currentLabel.getMeasuredWidth()
                        - totalLabel.getMeasuredWidth()
                        - 2 * iconsReservedSpace
                        - getResources().getDimensionPixelSize(Dimen.spacing_wide);

        // The layout-params height is used as an exact pixel size for the seek bar.
        int seekBarHeight = seekBar.getLayoutParams().height;

        maxChildHeight = Math.max(maxChildHeight, seekBarHeight);

        // but no wider than one progress drawable per page
        int maxProgressDrawableWidth = getResources().getDrawable(Drawable2.scrubber_segment).getMinimumWidth() * pageCount;
        // With a 20 px segment and 5 pages the cap is 100, so the seek bar is 100 px even though
        // 664 are free.
        seekBar.measure(
                MeasureSpec.makeMeasureSpec(
                    Math.min(maxProgressDrawableWidth, progressMaxWidth),
                    MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(seekBarHeight, MeasureSpec.EXACTLY));

        // Own height comes straight from the spec, not from the children.
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        // Recomputed over every child so the vertical band below matches what is actually laid
        // out.
        int maxChildHeight = 0;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            maxChildHeight = Math.max(child.getMeasuredHeight(), maxChildHeight);
        }

        int iconWidths = composeView.getMeasuredWidth() + busyView.getMeasuredWidth();
        int totalTextSize = currentLabel.getMeasuredWidth()
                + seekBar.getMeasuredWidth()
                + totalLabel.getMeasuredWidth()
                + 2 * getResources().getDimensionPixelSize(Dimen.spacing);

        // Equals (width - totalTextSize) / 2, which centers the label, seek bar and label block:
        // width 1080 and totalTextSize 212 give a start of 434.
        int iconsReservedSpace = iconWidths + ((width - (2 * iconWidths + totalTextSize)) / 2);
        int paddingLeft = iconsReservedSpace;

        int[] bounds = computeVerticalBounds(headerView, maxChildHeight, height);
        // The header is pinned to the left edge, independent of the centered block.
        headerView.layout(0, bounds[0], headerView.getMeasuredWidth(), bounds[1]);

        if (currentLabel.getVisibility() != View.GONE) {
            bounds = computeVerticalBounds(currentLabel, maxChildHeight, height);
            currentLabel.layout(paddingLeft, bounds[0], paddingLeft + currentLabel.getMeasuredWidth(), bounds[1]);
        }
        // Advances even when the label is gone, so the seek bar position does not jump when labels
        // hide.
        paddingLeft += currentLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(Dimen.spacing);

        bounds = computeVerticalBounds(seekBar, maxChildHeight, height);
        seekBar.layout(paddingLeft, bounds[0], paddingLeft + seekBar.getMeasuredWidth(), bounds[1]);
        paddingLeft += seekBar.getMeasuredWidth() + getResources().getDimensionPixelSize(Dimen.spacing);

        if (totalLabel.getVisibility() != View.GONE) {
            bounds = computeVerticalBounds(totalLabel, maxChildHeight, height);
            totalLabel.layout(paddingLeft, bounds[0], paddingLeft + totalLabel.getMeasuredWidth(), bounds[1]);
        }
        // A wider gap separates the total label from the busy indicator.
        paddingLeft += totalLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(Dimen.spacing_wide);

        bounds = computeVerticalBounds(busyView, maxChildHeight, height);
        busyView.layout(paddingLeft, bounds[0], paddingLeft + busyView.getMeasuredWidth(), bounds[1]);

        if (composeView.getVisibility() != View.GONE) {
            bounds = computeVerticalBounds(composeView, maxChildHeight, height);
            // The compose icon is pinned to the right edge rather than following the block.
            composeView.layout(width - composeView.getMeasuredWidth(), bounds[0], width, bounds[1]);
        }
    }

    /**
     * Centers a child in a band of height maxHeight that sits at the bottom of the view:
     * layoutHeight 100, maxHeight 48 and a 32 px child give bounds 60 to 92.
     */
    private static int[] computeVerticalBounds(View v, int maxHeight, int layoutHeight) {
        int childTop = layoutHeight - ((maxHeight - v.getMeasuredHeight()) / 2);
        return new int[] { childTop - v.getMeasuredHeight(), childTop };
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    /**
     * The right label shows the count. Relayout and repositioning happen only when the count
     * changes. setPosition is reapplied so progress matches the new page count.
     */
    public final void setNumberOfPages(int pageCount) {
        FlipboardManager.instance.trace("SectionScrubber:setNumberOfPages");
        totalLabel.setText(String.valueOf(pageCount));
        if (pageCount != this.pageCount) {
            this.pageCount = pageCount;
            // The seek bar's width depends on pageCount in onMeasure, so its layout is redone.
            seekBar.requestLayout();
            setPosition(position);
        }
    }

    /**
     * The left label shows the page, counted from 1. onProgressChanged receives fromUser false
     * here, so the listener is not notified of programmatic moves.
     */
    public final void setPosition(int position) {
        FlipboardManager.instance.trace("SectionScrubber:setPosition");
        currentLabel.setText(String.valueOf(position + 1));
        // Index 2 of 5 pages gives 2 / 4 = 0.5, so progress 5000; with one page, position 0 gives
        // 0 / 0 = NaN, which Math.round turns into 0.
        float p = ((float) position) / (float) (pageCount - 1);
        p *= seekBar.getMax();
        seekBar.setProgress(Math.round(p));
        // Stored after setProgress, so the drag check in onProgressChanged compares against the
        // new page.
        this.position = position;
    }

    public final void setLoading(boolean loading) {
        FlipboardManager.instance.trace("SectionScrubber:setLoading");
        if (loading) {
            busyView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the busy view's space, so the row layout does not shift while
            // loading toggles.
            busyView.setVisibility(INVISIBLE);
        }
    }

    public final void setShowCompose(boolean show) {
        FlipboardManager.instance.trace("SectionScrubber:showCompose");
        if (show) {
            composeView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the icon measured, so the busy view, whose size follows it, keeps
            // its size too.
            composeView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Draws children at their current positions onto the given canvas: the header only when
     * VISIBLE, the labels and compose icon unless GONE; the busy view is never drawn here.
     */
    public final void drawForPage(Canvas canvas, int position) {
        FlipboardManager.instance.trace("SectionScrubber:drawForPage");

        if (headerView.getVisibility() == VISIBLE) {
            canvas.save();
            canvas.translate(headerView.getLeft(), headerView.getTop());
            headerView.draw(canvas);
            canvas.restore();
        }

        if (currentLabel.getVisibility() != View.GONE) {
            canvas.save();
            canvas.translate(currentLabel.getLeft(), currentLabel.getTop());
            currentLabel.draw(canvas);
            canvas.restore();
        }

        if (totalLabel.getVisibility() != View.GONE) {
            canvas.save();
            canvas.translate(totalLabel.getLeft(), totalLabel.getTop());
            totalLabel.draw(canvas);
            canvas.restore();
        }

        if (composeView.getVisibility() != View.GONE) {
            canvas.save();
            canvas.translate(composeView.getLeft(), composeView.getTop());
            composeView.draw(canvas);
            canvas.restore();
        }

        // set the seekbar progress directly without triggering callbacks
        int currentPosition = this.position;
        // setPosition goes through setProgress with fromUser false, so the listener is not called,
        // and restoring afterwards leaves the live state as it was.
        setPosition(position);
        canvas.save();
        canvas.translate(seekBar.getLeft(), seekBar.getTop());
        seekBar.draw(canvas);
        setPosition(currentPosition);
        canvas.restore();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // we got a change to the progress of the seekbar
            int position = (int) Math.round(1.0 * (pageCount - 1) / 10000.0 * progress);
            if (listener != null && position != this.position) {
                this.position = position;
                listener.onPageSelected(position);
            }
        }
    }

    /**
     * Valid only after a measure pass; 0 before the first one.
     */
    public final int getMaxChildHeight() {
        return maxChildHeight;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Tells the listener a drag has ended, after any onPageSelected calls it caused.
        if (listener != null) {
            listener.onPagerIdle();
        }
    }

    public final void setListener(ScrubberListener listener) {
        this.listener = listener;
    }

    public final void updatePlaybackState() {
        // The header shows only while the shared AudioPlayer exists and is playing; INVISIBLE
        // keeps its space in the layout.
        if (flipboard.service.audio.AudioPlayer.player != null && flipboard.service.audio.AudioPlayer.player.isPlaying()) {
            AndroidUtil.setVisibility(headerView, VISIBLE);
        } else {
            AndroidUtil.setVisibility(headerView, android.view.View.INVISIBLE);
        }
    }
}
