package unnamed;

import android.net.Uri;

/**
 * Builds and binds a hotspot's view. createView returns the view's drag listener.
 */
public interface HotspotDelegate {

  HotspotDragListener createView(HotspotStripView hotspotView, Hotspot hotspot, int width, int width1, int hitRectWidth);

  void bindDataset(Hotspot hotspot, Uri uri, int height, boolean isLocked);

  void reset();

  boolean isValid(Hotspot hotspot);
}
