/*
 * Receives a started drag's moves in view coordinates and its end in screen coordinates.
 */
package unnamed;

public interface HotspotDragListener {
    void onDragFinished(HotspotStripView hotspot, int x, int y, boolean isCancelled);

    void onDragMoved(HotspotStripView hotspot, int x, int y);
}
