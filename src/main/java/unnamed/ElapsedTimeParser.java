/*
 * Recognises strings that consist entirely of __elapsedTime(digits) and wraps them in an
 * ElapsedTimeText; anything else, including null, yields null.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElapsedTimeParser {
    public static final Pattern ELAPSED_TIME_PATTERN = Pattern.compile("__elapsedTime\\((\\d+)\\)");

    public static TimeText parse(String text) {
        if (text != null) {
            Matcher matcher = ELAPSED_TIME_PATTERN.matcher(text);

            if (matcher.matches()) {
                return new ElapsedTimeText(text, matcher);
            }
        }

        return null;
    }
}
