/*
 * Pairs a sidebar item with a force-reload flag as one queued bitmap request, reusing instances
 * through a small static pool.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

class BitmapRequest {
  SidebarItem source;


  boolean forceReload;

  private BitmapRequest() {
  }

  static List<BitmapRequest> pool = new ArrayList<>();

  /**
   * Takes the oldest pooled instance when one exists, else allocates one; both fields are
   * overwritten, so no earlier state leaks.
   */
  static BitmapRequest obtain(SidebarItem source, boolean forceReload) {
    BitmapRequest request;
    if (pool.isEmpty()) {
      request = new BitmapRequest();
    } else {
      request = pool.remove(0);
    }

    request.source = source;
    request.forceReload = forceReload;
    return request;
  }

  void recycle() {
    source = null;
    // The pool grows to at most ten instances and skips adding one it already contains by equals.
    if (!pool.contains(this) && pool.size() < 10) {
      pool.add(this);
    }
  }

  @SuppressWarnings("RedundantIfStatement")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    BitmapRequest that = (BitmapRequest) o;

    if (forceReload != that.forceReload) return false;
    if (source != null ? !source.equals(that.source) : that.source != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = source != null ? source.hashCode() : 0;
    result = 31 * result + (forceReload ? 1 : 0);
    return result;
  }
}
