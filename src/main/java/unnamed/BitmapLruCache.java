/*
 * LruCache for bitmaps whose limit is a byte budget, because sizeOf charges each entry its pixel
 * bytes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapLruCache extends LruCache<CacheKey, Bitmap> {
    final BitmapCache cache;

    BitmapLruCache(BitmapCache cache, int maxSize) {
        super(maxSize);
        this.cache = cache;
    }

    @Override
    protected int sizeOf(CacheKey key, Bitmap value) {
        return bitmapByteCount(key, value);
    }

    protected int bitmapByteCount(CacheKey key, Bitmap value) {
        // A 100x100 bitmap with 400 row bytes costs 400 * 100 = 40000.
        return value.getRowBytes() * value.getHeight();
    }
}
