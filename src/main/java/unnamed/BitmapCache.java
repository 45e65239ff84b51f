/*
 * Process-wide bitmap store keyed by CacheKey. Each bitmap is held twice: strongly in a
 * byte-bounded LRU and weakly in a plain map. get first asks the LRU. On a miss it falls back to
 * the weak reference, which still resolves while something else keeps the bitmap alive. A bitmap
 * found that way is put back into the LRU so later lookups hit directly.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {

    private final Map<CacheKey, WeakReference<Bitmap>> weakBitmaps = new HashMap<CacheKey, WeakReference<Bitmap>>();
    private static BitmapCache instance;

    /**
     * Synchronized so concurrent first calls build one instance. The application context is stored
     * so the singleton does not hold on to an activity.
     */
    public static synchronized BitmapCache getInstance(Context context) {
        if (null == instance) {
            instance = new BitmapCache(context.getApplicationContext());
        }
        return instance;
    }

    private final LruCache<CacheKey, Bitmap> lruCache;
    private final int maxSize;

    private BitmapCache(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        // getMemoryClass is in megabytes, so this converts to bytes. A memory class of 64 gives
        // 67108864, and a twentieth of that is a limit of 3355443 bytes.
        memoryClass = memoryClass * 1024 * 1024;
        maxSize = memoryClass / 20;
        lruCache = new BitmapLruCache(this, maxSize);
    }

    public void put(String id, String version, Bitmap bitmap, boolean thumbnail) {
        CacheKey key = new CacheKey(id, version, thumbnail);
        storeEntry(key, bitmap);
    }

    /**
     * Both maps get the same key, so the weak entry outlives LRU eviction.
     */
    private void storeEntry(CacheKey key, Bitmap bitmap) {
        lruCache.put(key, bitmap);
        weakBitmaps.put(key, new WeakReference<Bitmap>(bitmap));
    }

    public Bitmap get(String version, String id, boolean thumbnail) {
        CacheKey key = new CacheKey(id, version, thumbnail);
        Bitmap b = lruCache.get(key);
        if (null == b) {
            WeakReference<Bitmap> bitmapWeakReference = weakBitmaps.get(key);
            if (bitmapWeakReference != null) {
                b = bitmapWeakReference.get();
            }
            if (null != b) {
                // Re-inserting counts the bitmap's bytes against the limit again and may evict
                // others.
                lruCache.put(key, b);
            }
        }
        return b;
    }

}
