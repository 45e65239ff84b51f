package unnamed;

/**
 * Moves arrive in view coordinates. Finish arrives in raw screen coordinates, or 0,0 when there is
 * no event.
 */
public interface HotspotDragListener {
    void onDragFinished(HotspotView2 hotspot, int x, int y, boolean isCancelled);

    void onDragMoved(HotspotView2 hotspot, int x, int y);
}
