/*
 * Coordinates asynchronous icon loading for sidebar items. enqueue puts a pooled BitmapRequest on
 * the shared blocking queue and starts a BitmapLoaderTask unless one is still running. That task
 * drains the queue and, through notifyListeners, reports each bitmap to the weakly held listeners.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A loader that loads a bitmap for an authority/resourceName pair, or queues the request
 * in a task that loads the bitmap async and notifies the registered listeners.
 */
public final class ThumbnailLoader {

  static final BlockingQueue<BitmapRequest> requestQueue = new LinkedBlockingQueue<>();

  static ThumbnailLoader instance = new ThumbnailLoader();

  /**
   * Weak references let registered listeners be collected; notifyListeners prunes the cleared
   * entries.
   */
  private static final List<WeakReference<BitmapListener>> listeners = new ArrayList<>();

  public static ThumbnailLoader getInstance() {
    return instance;
  }

  private static BitmapLoaderTask loaderTask;

  public Bitmap loadBitmap(Context context, String authority, String resourceName, Bitmap defaultIcon, boolean forceReload) {
    return IconLoader.loadIcon(context, PluginUriBuilder.getInstance(context).buildUri(authority, resourceName), defaultIcon, forceReload);
  }

  private static void startLoader(Context context) {
    // A new task is started when none exists or when the last one has left its polling loop and
    // cleared running.
    if (loaderTask == null || !loaderTask.isRunning()) {
      loaderTask = new BitmapLoaderTask(context);
      runLoader(loaderTask);
    }
  }

  private static void runLoader(BitmapLoaderTask task) {
    task.execute(new Void[0]);
  }

  public static void addListener(BitmapListener listener) {
    listeners.add(new WeakReference<BitmapListener>(listener));

  }

  public static void notifyListeners(BitmapRequestResult result) {

    // Walking backwards keeps remove(j) from shifting entries not yet visited; with three
    // listeners, removing index 2 leaves 0 and 1 untouched.
    for (int j = listeners.size() - 1; j >= 0; j--) {
      BitmapListener listener = listeners.get(j).get();
      if (listener == null) {
        // garbage collected.
        listeners.remove(j);
        continue;
      }

      boolean stopListening = listener.onBitmapLoaded(result.resourceKey, result.resourceUri, result.forceReload, result.bitmap);

      // A listener returning true is unregistered after this call.
      if (stopListening) {
        listeners.remove(j);
      }
    }
  }

  public synchronized static void enqueue(Context context, SidebarItem sidebarItem, boolean forceReload) {

    if (!requestQueue.contains(sidebarItem)) {
      BitmapRequest request = BitmapRequest.obtain(sidebarItem, forceReload);
      requestQueue.add(request);
      startLoader(context);
    }
  }

}
