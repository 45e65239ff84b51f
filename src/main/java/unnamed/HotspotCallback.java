package unnamed;

/**
 * canStartDrag decides whether a touch down is taken. startDrag may return null, which leaves the
 * drag inactive.
 */
public interface HotspotCallback {
    HotspotDragListener startDrag(HotspotView2 hotspot, HotspotMode mode, SwipeDirection direction, int x, int y);

    void endDrag(HotspotView2 hotspot);

    boolean canStartDrag(HotspotView2 hotspot);
}
