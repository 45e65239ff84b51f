package unnamed;

import android.net.Uri;

/**
 * Acts on a hotspot's strip: opens the sidebar, or shows the quick item popup, whose drag listener
 * showQuickItemPopup returns.
 */
public interface HotspotDelegate {

  HotspotDragListener showQuickItemPopup(HotspotStripView strip, Hotspot hotspot, int action, int x, int y);

  void openSidebar(Hotspot hotspot, Uri uri, int flags, boolean search);

  void reset();

  boolean isValid(Hotspot hotspot);
}
