package unnamed;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * The shared colour filter that darkens white icons for the light theme. Callers know it under
 * several names; all of them are the same filter.
 */
public class ThemeColors {

    public static final ColorFilter colorFilter =
            new PorterDuffColorFilter(0xff555555, PorterDuff.Mode.MULTIPLY);

    public static final ColorFilter grayFilter = colorFilter;

    public static final ColorFilter lightThemeFilter = colorFilter;

    public static final ColorFilter LIGHT_COLOR_FILTER = colorFilter;

    public static final ColorFilter ICON_COLOR_FILTER = colorFilter;

    public static final ColorFilter ICON_FILTER = colorFilter;
}
