/*
 * Drains ThumbnailLoader's request queue on a background thread. Each item's bitmap comes from
 * BitmapCache, or is loaded and cached, and is then published as a pooled result. On the UI
 * thread, deliverResults hands that result to the loader's listeners and recycles it. The running
 * flag stays true from construction until the loop ends, and ThumbnailLoader reads it before
 * starting another task.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.TimeUnit;

/**
 * A task that runs on a background thread.
 */
class BitmapLoaderTask extends BackgroundTask<Void, BitmapRequestResult, Void> {

  private final Context appContext;

  private boolean running;

  public BitmapLoaderTask(Context context) {
    // Keeps the application context, so the task does not hold on to a passed Activity while it
    // runs.
    this.appContext = context.getApplicationContext();
    synchronized (this) {
      running = true;
    }
  }

  public boolean isRunning() {
    synchronized (this) {
      return running;
    }
  }

  /**
   * Takes requests from the queue and loads their bitmaps until no request
   * arrives for ten seconds or the thread is interrupted.
   */
  @Override
  protected Void doInBackground(Void... params) {

    try {

      BitmapCache bitmapCache = BitmapCache.getInstance(appContext);
      while (true) {
        BitmapRequest request;
        try {
          request = ThumbnailLoader.requestQueue.poll(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          break;
        }

        // timeout
        if (request == null) {
          break;
        }

        ThumbnailLoader loader = ThumbnailLoader.getInstance();
        SidebarItem item = request.source;
        Bitmap bitmap = bitmapCache.get(item.iconUriPrefix, item.externalId, request.forceReload);
        if (bitmap == null) {
          bitmap = loader.loadBitmap(appContext, item.externalId, item.iconUriPrefix, item.defaultIcon, request.forceReload);
          bitmapCache.put(item.externalId, item.iconUriPrefix, bitmap, request.forceReload);
        }

        BitmapRequestResult result = BitmapRequestResult.obtain();
        result.resourceKey = item.externalId;
        result.resourceUri = item.iconUriPrefix;
        result.bitmap = bitmap;
        result.forceReload = request.forceReload;
        result.request = request;
        publishProgress(result);
      }
    } finally {
      // Cleared in finally so the flag drops even if loading throws, which lets ThumbnailLoader
      // start a fresh task.
      synchronized (this) {
        running = false;
      }
    }

    return null;

  }

  /**
   * Runs on the UI thread after {@link #publishProgress} is invoked.
   */
  @Override
  protected void onProgressUpdate(BitmapRequestResult... values) {
    deliverResults(values);
  }

  protected void deliverResults(BitmapRequestResult... values) {
    for (BitmapRequestResult value : values) {
      ThumbnailLoader.notifyListeners(value);
      // Recycling clears the bitmap and keys, so listeners must copy what they need during
      // onBitmapLoaded.
      value.recycle();
    }
  }
}
