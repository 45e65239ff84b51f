/*
 * Layout parameters for a child view. They start with zero width and height and carry a slot, an
 * optional x/y offset and display flags.
 */
package unnamed;

import android.view.ViewGroup;

/**
 * Layout parameters holding a slot and an optional offset.
 */
public class SlidingLayoutParams extends ViewGroup.LayoutParams {
    public int rowSpan;

    public int minWidth;
    public int minHeight;
    public int priority;


    int slot;
    public boolean selected;
    public boolean visible;
    public boolean pinned;
    public boolean focusable;


    /**
     * Offsets count only while this flag is true; clearOffset leaves the old x and y values in
     * place.
     */
    boolean hasOffset;

    int offsetX;
    int offsetY;

    public SlidingLayoutParams(int slot) {
        super(0, 0);
        this.slot = slot;
    }

    private void refresh() {
    }

    public void setSlot(int slot) {
        this.slot = slot;
        // refresh is empty, so setting a slot only stores it.
        refresh();
    }

    public void setOffset(int x, int y) {
        hasOffset = true;
        offsetX = x;
        offsetY = y;
    }

    public void clearOffset() {
        hasOffset = false;
    }


}
