/*
 * The strip calls canStartDrag on touch down, startDrag once a swipe direction is found, and
 * endDrag when the touch ends.
 */
package unnamed;

public interface HotspotCallback {
    HotspotDragListener startDrag(HotspotStripView hotspot, HotspotMode mode, SwipeDirection direction, int x, int y);

    void endDrag(HotspotStripView hotspot);

    boolean canStartDrag(HotspotStripView hotspot);
}
