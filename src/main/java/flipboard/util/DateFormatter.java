/*
 * Static helpers that clamp numbers into a range and describe a past time relative to now through
 * Android DateUtils.
 */
package flipboard.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Formats dates and times for display.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    /**
     * value kept within min and max.
     */
    public static int clamp(int value, int min, int max) {
        // clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0; if min exceeds max, the result
        // is always min.
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * A past time as "5 min. ago" and the like, relative to now.
     */
    public static CharSequence formatRelativeTime(Context context, long timeMillis) {
        // Now is read on every call, so the same time reads differently later; the minute
        // resolution means seconds are never shown.
        return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }
}
