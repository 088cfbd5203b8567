/*
 * Shows a franchise title and subtitle either side by side, split by a short vertical line, or
 * stacked and centered with a short horizontal rule between them, above a bottom divider whose
 * color follows the highlighted flag. The setters only store state or text; onMeasure derives
 * contentWidth and height from that state, onLayout uses contentWidth to center the block and
 * records lineY, and onDraw reads those values to place the lines. onFinishInflate must have found
 * both text views before setStacked, setTitle or any measure runs. setAvailableWidth caps text
 * widths and stays 0 until called. Touches are never consumed.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;

import flipboard.app.Color;
import flipboard.app.Dimen;
import flipboard.app.Id;
import flipboard.gui.FLTextView;
import flipboard.util.AndroidUtil;
import flipboard.util.DisplayFormats;

/**
 * Header overlay showing a franchise title and subtitle.
 */
@SuppressWarnings("unused")
public class SectionFranchiseHeaderOverlay extends ViewGroup {
    private final static DisplayFormats log = DisplayFormats.forName("sectionfranchiseoverlay");

    /**
     * Looked up by id in onFinishInflate; null until inflation finishes.
     */
    FLTextView titleView;
    FLTextView subtitleView;

    /**
     * When false, only the subtitle is measured and placed and no separator line is drawn.
     */
    boolean titleVisible = true;
    private boolean highlighted;

    /**
     * Width of the title, separator and subtitle block from the last onMeasure; onLayout and
     * onDraw center it with (width - contentWidth) / 2.
     */
    int contentWidth;
    int contentTop;
    /**
     * Y of the stacked-mode rule, set in onLayout and read in onDraw.
     */
    int lineY;
    boolean stacked;
    int centerY;
    /**
     * Upper bound for text widths; 0 until setAvailableWidth is called.
     */
    private int availableWidth;
    Paint linePaint;
    Paint bottomPaint;

    public SectionFranchiseHeaderOverlay(Context context) {
        this(context, null);
    }

    public SectionFranchiseHeaderOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the separator and bottom divider paints.
     */
    public SectionFranchiseHeaderOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(Color.franchise_line));
        // Stroke of 2 matches the 2 px line width reserved in onMeasure and onLayout.
        linePaint.setStrokeWidth(2.0f);

        bottomPaint = new Paint();
        bottomPaint.setColor(getResources().getColor(Color.franchise_line));
        // Stroke of 3 matches the 3 px added to the height in onMeasure and the getHeight() - 3
        // used in onDraw.
        bottomPaint.setStrokeWidth(3.0f);

        // ViewGroups skip onDraw by default; without this neither separator nor bottom divider
        // would be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (FLTextView) findViewById(Id.franchise_title);
        subtitleView = (FLTextView) findViewById(Id.franchise_subtitle);
    }

    public final void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    /**
     * Only text sizes change here; no layout is requested, so the new mode shows on the next
     * measure pass.
     */
    public final void setStacked(boolean stacked) {
        this.stacked = stacked;
        if (stacked) {
            titleView.applyTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(Dimen.franchise_title_stacked));
            subtitleView.applyTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(Dimen.franchise_subtitle_stacked));
        } else {
            titleView.applyTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(Dimen.franchise_title));
            subtitleView.applyTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(Dimen.franchise_subtitle));
        }
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    public final void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    /**
     * The separator takes the text color, but bottomPaint does not, since onDraw resets its color
     * on every draw.
     */
    public final void setTextColor(int color) {
        titleView.setTextColor(color);
        subtitleView.setTextColor(color);
        linePaint.setColor(color);
    }

    public final void setAvailableWidth(int availableWidth) {
        this.availableWidth = availableWidth;
    }

    /**
     * Returning false lets touches fall through to the views underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        int height = getPaddingTop();
        if (stacked) {
            if (titleVisible) {
                titleView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.UNSPECIFIED));
                subtitleView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.UNSPECIFIED));
                // The 2 is the rule thickness and the two 5 dp margins match lineMargin above and
                // below the rule in onLayout.
                height += titleView.getMeasuredHeight() + 2 + subtitleView.getMeasuredHeight();
                height += 2 * AndroidUtil.dpToPx(5, getContext());
                height += getResources().getDimensionPixelSize(Dimen.spacing);
            } else {
                subtitleView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.UNSPECIFIED));
                height += subtitleView.getMeasuredHeight();
                height += getResources().getDimensionPixelSize(Dimen.spacing);
            }
            contentWidth = Math.max(titleView.getMeasuredWidth(), subtitleView.getMeasuredWidth());
        } else {
            if (titleVisible) {
                int titleSeparatorWidth = AndroidUtil.dpToPx(8, getContext());
                int lineWidth = 2;

                // Leaves room for an 8 dp gap on each side of the 2 px line: at 2x density with
                // availableWidth 400, titleWidth = 400 - 32 - 2 = 366.
                int titleWidth = availableWidth - titleSeparatorWidth * 2 - lineWidth;

                titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.UNSPECIFIED));
                // The subtitle gets what the title left, clamped at 0: a 200 px title leaves at
                // most 166 px.
                subtitleView.measure(MeasureSpec.makeMeasureSpec(Math.max(titleWidth - titleView.getMeasuredWidth(), 0), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.UNSPECIFIED));
                // Assigned, not added, so the top padding is dropped and height is just the taller
                // of the two views.
                height = Math.max(titleView.getMeasuredHeight(), subtitleView.getMeasuredHeight());
                // Continuing the example with a 150 px subtitle: 32 + 2 + 200 + 150 = 384.
                contentWidth = titleSeparatorWidth * 2 + lineWidth + titleView.getMeasuredWidth() + subtitleView.getMeasuredWidth();
            } else {
                subtitleView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.UNSPECIFIED));
                height += subtitleView.getMeasuredHeight();
                contentWidth = subtitleView.getMeasuredWidth();
            }
        }

        height += 3; // room for the divider line at the bottom of the box
        height += AndroidUtil.dpToPx(6, getContext()); // extra spacing at the bottom

        setMeasuredDimension(measuredWidth, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Horizontal start that centers the block: a 480 px view with contentWidth 384 starts at
        // 48.
        int paddingLeft = (width - contentWidth) / 2;

        if (stacked) {
            // Stacked content starts at the spacing dimension, not at the top padding used in
            // onMeasure.
            contentTop = getResources().getDimensionPixelSize(Dimen.spacing);
            int subtitleTop = contentTop;
            if (titleVisible) {
                int lineMargin = AndroidUtil.dpToPx(5, getContext());
                titleView.layout((width - titleView.getMeasuredWidth()) / 2, contentTop, (width + titleView.getMeasuredWidth()) / 2, contentTop + titleView.getMeasuredHeight());
                contentTop += titleView.getMeasuredHeight();

                lineY = contentTop + lineMargin;

                int lineSize = 2;
                // With spacing 16, a 40 px title and a 10 px margin: lineY = 66 and the subtitle
                // starts at 16 + 40 + 2 + 20 = 78.
                subtitleTop = contentTop + lineSize + lineMargin * 2;
            }

            subtitleView.layout((width - subtitleView.getMeasuredWidth()) / 2, subtitleTop, (width + subtitleView.getMeasuredWidth()) / 2, subtitleTop + subtitleView.getMeasuredHeight());
        } else {
            // This local shadows the field; the field is updated only when the title is laid out.
            int centerY = height / 2;
            int titleSeparatorWidth = AndroidUtil.dpToPx(8, getContext());
            if (titleVisible) {
                titleView.layout(paddingLeft, centerY - titleView.getMeasuredHeight() / 2, paddingLeft + titleView.getMeasuredWidth(), centerY + titleView.getMeasuredHeight() / 2);
                this.centerY = centerY;
                // Skips the title, both 8 dp gaps and the 2 px line, so the subtitle starts right
                // after the separator: 48 + 200 + 32 + 2 = 282.
                paddingLeft += titleView.getMeasuredWidth() + titleSeparatorWidth * 2 + 2;
            }

            // The subtitle is centered on the same middle line as the title, whether or not the
            // title is shown.
            int subtitleTop = centerY - subtitleView.getMeasuredHeight() / 2;
            int subtitleBottom = centerY + subtitleView.getMeasuredHeight() / 2;

            subtitleView.layout(paddingLeft, subtitleTop, paddingLeft + subtitleView.getMeasuredWidth(), subtitleBottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleVisible) {
            int lineLength = AndroidUtil.dpToPx(16, getContext());
            if (stacked) {
                // A 16 dp rule centered horizontally at lineY.
                int lineStartX = (getWidth() - lineLength) / 2;
                int lineEndX = (getWidth() + lineLength) / 2;
                canvas.drawLine(lineStartX, lineY, lineEndX, lineY, linePaint);
            } else {
                // Middle of the gap after the title, matching onLayout: 48 + 200 + 16 = 264 in the
                // running example.
                int lineX = (getWidth() - contentWidth) / 2 + titleView.getMeasuredWidth() + AndroidUtil.dpToPx(8, getContext());
                // The vertical line spans exactly the subtitle's laid-out height, read from its
                // current Y position.
                float lineStartY = subtitleView.getY();
                float lineEndY = subtitleView.getY() + subtitleView.getMeasuredHeight();
                canvas.drawLine(lineX, lineStartY, lineX, lineEndY, linePaint);
            }
        }

        // Color is picked on every draw, so setHighlighted shows on the next invalidate without
        // touching the paint elsewhere.
        if (highlighted) {
            bottomPaint.setColor(getResources().getColor(Color.divider_highlighted));
        } else {
            bottomPaint.setColor(getResources().getColor(Color.divider));
        }

        int dividerMarginH = (int) getResources().getDimension(Dimen.spacing);
        // The divider sits 3 px above the bottom edge and is inset by the spacing dimension on
        // both sides.
        canvas.drawLine(dividerMarginH, getHeight() - 3, getWidth() - dividerMarginH, getHeight() - 3, bottomPaint);

        super.onDraw(canvas);
    }
}
