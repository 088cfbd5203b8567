/*
 * Exercises the section scrubber and the franchise header overlay under Robolectric by inflating
 * each from its layout, driving it through its public setters and checking the resulting view
 * state. The scrubber test runs one long sequence on a single instance, so each step depends on
 * the page count, position and listener left by the steps before it: progress mapping, drag
 * callbacks, measurement and layout, the loading and compose flags, the playback header, drawing
 * and label hiding. The header test measures and lays out the overlay twice, side by side and then
 * stacked, and draws it to read its divider paint.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.service.audio.AudioPlayer;

@RunWith(RobolectricTestRunner.class)
public class SectionScrubberTest {
    final FlipboardActivity activity = Robolectric.buildActivity(FlipboardActivity.class).setup().get();

    @Test
    public void pagesMapToProgressAndDragsReachTheListener() {
        SectionScrubber scrubber = (SectionScrubber) View.inflate(activity, R.layout.scrubber, null);
        SeekBar bar = scrubber.findViewById(R.id.scrubber_seekbar);
        scrubber.setNumberOfPages(5);
        scrubber.setPosition(2);
        // With 5 pages, position 2 is expected at progress 5000, and with 11 pages at 2000. Both
        // fit position divided by pages minus one on a 0 to 10000 scale: 2/4 of 10000 is 5000, and
        // 2/10 is 2000. Changing the page count keeps position 2 and rescales it.
        assertEquals(5000, bar.getProgress());
        scrubber.setNumberOfPages(11);
        assertEquals(2000, bar.getProgress());

        List<String> heard = new ArrayList<>();
        scrubber.setListener(new ScrubberListener() {
            public void onPageSelected(int page) {
                heard.add("page " + page);
            }

            public void onPagerIdle() {
                heard.add("idle");
            }
        });
        // The seek bar's own change listener is taken from its shadow, so drags are simulated by
        // calling it directly instead of sending touch events.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // There are now 11 pages, so 3100 lies nearest page 3 and is reported. 3400 also lies
        // nearest page 3, and the expected list shows no second entry for it.
        drag.onProgressChanged(bar, 3100, true);
        drag.onProgressChanged(bar, 3400, true);
        // A change with fromUser false must reach no listener, even though 9000 would be a new
        // page.
        drag.onProgressChanged(bar, 9000, false);
        scrubber.setPosition(6);
        // After setPosition(6), a user drag to 8800 lies nearest page 9 and is reported.
        drag.onProgressChanged(bar, 8800, true);
        // Releasing the thumb is what produces the idle entry.
        drag.onStopTrackingTouch(bar);
        assertEquals(Arrays.asList("page 3", "page 9", "idle"), heard);

        // The bar is no wider than one 24 px segment a page.
        scrubber.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        scrubber.layout(0, 0, 800, 48);
        // Eleven pages at 24 px each give 264 px, less than the 800 px offered, so the bar takes
        // exactly that width.
        assertEquals(24 * 11, bar.getWidth());
        // The bar's bottom plus half the difference between the tallest child and the bar equals
        // 48. The bar is therefore centred in a band as tall as the tallest child that ends at the
        // bottom edge.
        assertEquals(48, bar.getBottom() + (scrubber.getMaxChildHeight() - bar.getHeight()) / 2);
        View compose = scrubber.findViewById(R.id.scrubber_compose);
        assertEquals(800, compose.getRight());
        // Laid out at an offset in its parent, the children keep their places.
        int barLeft = bar.getLeft();
        scrubber.layout(100, 0, 900, 48);
        assertEquals(barLeft, bar.getLeft());
        // Child coordinates are relative to the scrubber, so compose still ends at 800 and not at
        // the parent's 900.
        assertEquals(800, compose.getRight());

        scrubber.setLoading(true);
        assertEquals(View.VISIBLE, scrubber.findViewById(R.id.scrubber_busy).getVisibility());
        scrubber.setLoading(false);
        assertEquals(View.INVISIBLE, scrubber.findViewById(R.id.scrubber_busy).getVisibility());
        scrubber.setShowCompose(false);
        assertEquals(View.INVISIBLE, compose.getVisibility());

        View header = scrubber.findViewById(R.id.scrubber_header);
        // The static player is replaced by a subclass whose playing flag is true. It is set back
        // to null in the next step, which checks the no-player case and leaves the static field
        // clear.
        AudioPlayer.player = new AudioPlayer() {
            {
                playing = true;
            }
        };
        scrubber.updatePlaybackState();
        assertEquals(View.VISIBLE, header.getVisibility());
        AudioPlayer.player = null;
        scrubber.updatePlaybackState();
        assertEquals(View.INVISIBLE, header.getVisibility());

        scrubber.drawForPage(new Canvas(Bitmap.createBitmap(800, 48, Bitmap.Config.ARGB_8888)), 10);
        // Drawing for page 10 leaves the progress at 9000, the value the 11-page scale gives
        // position 9.
        assertEquals(9000, bar.getProgress());
        scrubber.hideLabels();
        assertEquals(View.GONE, scrubber.findViewById(R.id.scrubber_total).getVisibility());
    }

    @Test
    public void franchiseHeaderSetsTitleAndSubtitleSideBySideOrStacked() {
        SectionFranchiseHeaderOverlay header = (SectionFranchiseHeaderOverlay) View.inflate(activity, R.layout.section_franchise_header, null);
        header.setTitle("Tech");
        header.setSubtitle("Gadgets");
        header.setAvailableWidth(400);
        int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(width, height);
        header.layout(0, 0, 480, header.getMeasuredHeight());
        View title = header.findViewById(R.id.franchise_title);
        View subtitle = header.findViewById(R.id.franchise_subtitle);
        // 8 dp, the 2 px separator and 8 dp between them; 3 px divider and 6 dp below.
        assertEquals(title.getRight() + 18, subtitle.getLeft());
        assertEquals(Math.max(title.getMeasuredHeight(), subtitle.getMeasuredHeight()) + 9, header.getMeasuredHeight());
        // The title, the 18 px gap and the subtitle together are centred in the 480 px width;
        // integer division rounds the left margin down.
        assertEquals((480 - (title.getWidth() + 18 + subtitle.getWidth())) / 2, title.getLeft());

        header.setStacked(true);
        header.measure(width, height);
        header.layout(0, 0, 480, header.getMeasuredHeight());
        // Stacked, the title starts 8 px from the top and the subtitle 12 px below it. The same 9
        // px as in the side-by-side layout remain under the subtitle.
        assertEquals(8, title.getTop());
        assertEquals(title.getBottom() + 12, subtitle.getTop());
        assertEquals(8 + title.getHeight() + 12 + subtitle.getHeight() + 9, header.getMeasuredHeight());
        // This is the double overload with a delta of 1, so the subtitle's centre may sit one
        // pixel off 240 because of rounding.
        assertEquals(240, (subtitle.getLeft() + subtitle.getRight()) / 2, 1);

        Canvas canvas = new Canvas(Bitmap.createBitmap(480, header.getMeasuredHeight(), Bitmap.Config.ARGB_8888));
        header.draw(canvas);
        // Each colour is read after a draw pass, so the check holds whether the paint is updated
        // by the setter or during drawing.
        assertEquals(activity.getResources().getColor(R.color.divider), header.bottomPaint.getColor());
        header.setHighlighted(true);
        header.draw(canvas);
        assertEquals(activity.getResources().getColor(R.color.divider_highlighted), header.bottomPaint.getColor());
    }
}
