/*
 * Carries one loaded bitmap with its key, URI, reload flag and originating request from the loader
 * task to the listeners, reusing up to 25 instances through a class-locked pool.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

class BitmapRequestResult {


  String resourceUri;

  String resourceKey;

  Bitmap bitmap;

  boolean forceReload;

  BitmapRequest request;

  private static List<BitmapRequestResult> pool = new ArrayList<>();

  /**
   * A reused instance keeps its old forceReload and request values, so callers set every field, as
   * BitmapLoaderTask does.
   */
  public static BitmapRequestResult obtain() {
    synchronized (BitmapRequestResult.class) {
      if (pool.isEmpty()) {
        return new BitmapRequestResult();
      } else {
        BitmapRequestResult result = pool.remove(0);
        if (result == null) return obtain();
        return result;
      }
    }
  }

  /**
   * Releases the request and drops references. At most 25 instances are pooled, each once, under
   * the class lock.
   */
  public void recycle() {
    if (request != null) request.recycle();
    this.resourceUri = null;
    this.resourceKey = null;
    this.bitmap = null;
    synchronized (BitmapRequestResult.class) {
      if (pool.size() < 25 && !pool.contains(this)) {
        pool.add(this);
      }
    }
  }
}
