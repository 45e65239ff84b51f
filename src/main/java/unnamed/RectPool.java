/*
 * A lock-guarded static stack of spare Rects: obtain pops the newest one or allocates when empty,
 * and released Rects keep their old bounds.
 */
package unnamed;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses Rect instances between icon scaling calls.
 */
public class RectPool {

    private static final List<Rect> pool = new ArrayList<Rect>();

    public static synchronized Rect obtain() {
        int size = pool.size();
        if (size == 0) {
            return new Rect();
        }
        return pool.remove(size - 1);
    }

    public static synchronized void release(Rect rect) {
        pool.add(rect);
    }
}
