/*
 * Formats a start time in epoch milliseconds, taken from the pattern's digit group, as an
 * abbreviated relative span, and caches the string until its wording may next change.
 */
package unnamed;

import android.text.format.DateUtils;

import java.util.regex.Matcher;

public class ElapsedTimeText extends TimeText {
    private long startTime;

    ElapsedTimeText(String text, Matcher matcher) {
        // Digits too large for a long make parseLong throw NumberFormatException.
        startTime = Long.parseLong(matcher.group(1));
    }

    private String cachedText;
    /**
     * -1 forces the first getText call to format.
     */
    private long cacheExpiry = -1;

    @Override
    public String getText() {
        if (System.currentTimeMillis() < cacheExpiry) {
            return cachedText;
        }

        cachedText = String.valueOf(DateUtils.getRelativeTimeSpanString(startTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_NUMERIC_DATE));
        cacheExpiry = computeNextUpdate();

        return cachedText;
    }

    public long computeNextUpdate() {
        long timeSinceUpdate = System.currentTimeMillis() - startTime;
        long intervalDelta;

        // The refresh interval grows with age: each minute under an hour, hourly under a day,
        // otherwise daily; text 30 minutes old expires a minute later.
        if (timeSinceUpdate < DateUtils.HOUR_IN_MILLIS) {
            intervalDelta = DateUtils.MINUTE_IN_MILLIS;
        } else if (timeSinceUpdate < DateUtils.DAY_IN_MILLIS) {
            intervalDelta = DateUtils.HOUR_IN_MILLIS;
        } else {
            intervalDelta = DateUtils.DAY_IN_MILLIS;
        }

        return System.currentTimeMillis() + intervalDelta;
    }
}
