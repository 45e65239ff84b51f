package unnamed;

import android.graphics.Bitmap;

/**
 * Receives each loaded bitmap. Listeners are held only through weak references.
 */
public interface BitmapListener {
  /**
   * Called when the bitmap has been loaded. Return true to stop listening.
   */
  boolean onBitmapLoaded(String resourceKey, String resourceUri, boolean forceReload, Bitmap bitmap);
}
