package unnamed;

import android.graphics.Point;
import android.view.Display;

/**
 * Display helpers.
 */
public class DisplayUtils {

    /**
     * Stores the width of the display in size[0] and its height in size[1].
     */
    public static void getDisplaySize(Display display, int[] size) {
        Point point = new Point();
        display.getSize(point);
        size[0] = point.x;
        size[1] = point.y;
    }
}
