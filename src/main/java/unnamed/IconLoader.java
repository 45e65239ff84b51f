/*
 * Loads icons from content uris and fits them into a square whose side comes from a large or small
 * dimension resource. decodeIcon fetches the stream, passing the wanted size as query parameters,
 * and scaleBitmap then shrinks and centers the result; a failed load ends in a fallback bitmap.
 * scaleBitmap draws with one static Canvas and one static Paint, so it is synchronized and sets
 * their state again on each call.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import com.valvoria.appsi.LauncherApplication;
import com.valvoria.appsi.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class IconLoader {

    private static final Canvas sCanvas = new Canvas();
    private static Paint sPaint = new Paint();

    /**
     * A null result from decoding falls back to defaultIcon, or to the application's default icon
     * when defaultIcon is null.
     */
    public static Bitmap loadIcon(Context context, Uri uri, Bitmap defaultIcon, boolean large) {
        Bitmap bitmap = loadIconForSize(context, uri, large);
        if (bitmap == null) {
            bitmap = defaultIcon == null ? LauncherApplication.getDefaultIcon(context) : defaultIcon;
        }
        return bitmap;
    }

    private static Bitmap loadIconForSize(Context context, Uri uri, boolean large) {
        int resId = large ? R.dimen.large_icon : R.dimen.small_icon;
        Resources res = context.getResources();
        // getDimension gives pixels as a float; the cast truncates it, and the same value serves
        // as both width and height.
        int dim = (int) res.getDimension(resId);
        return loadScaledIcon(context, uri, dim, dim);
    }

    private static Bitmap loadScaledIcon(Context context, Uri uri, int w, int h) {
        // first fetch the icon itself
        Bitmap bitmap = decodeIcon(context, uri, w, h);

        // then scale it to the wanted size
        if (bitmap != null) {
            bitmap = scaleBitmap(bitmap, w, h, 0);
        }

        return bitmap;
    }

    /**
     * Synchronized because sCanvas and sPaint are static and shared by every call. A non-positive
     * target, or a source that already fits within both limits, comes back as the same object.
     */
    private static synchronized Bitmap scaleBitmap(Bitmap srcBitmap, int destWidth, int destHeight, float cornerRadius) {
        if (srcBitmap == null) {
            return null;
        }
        final Bitmap result;
        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();

        if ((destWidth >= srcWidth && destHeight >= srcHeight) || destWidth <= 0 || destHeight <= 0) {
            return srcBitmap;
        }
        float aspectRatio = (float) srcWidth / srcHeight;
        int newWidth = destWidth;
        int newHeight = destHeight;

        // Example: a 200x100 source into 48x48 has a ratio of 2.0, so newHeight = 48 / 2.0 = 24
        // while the width stays 48; a square source keeps both at the target size.
        if (srcWidth > srcHeight) {
            newHeight = (int) (newWidth / aspectRatio);
        } else if (srcHeight > srcWidth) {
            newWidth = (int) (newHeight * aspectRatio);
        }

        // create an empty scaled bitmap
        result = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);

        // this allows reusing the cavas
        Canvas canvas = sCanvas;
        Paint p = sPaint;

        canvas.setBitmap(result);
        p.setDither(false);
        p.setFilterBitmap(true);

        Rect srcRect = RectPool.obtain();
        Rect dstRect = RectPool.obtain();

        // calculates the destination rectangle. This rectangle is determined by the new size
        // and the maximum wanted size. The new size can differ because of the aspect ratio
        int left = (destWidth - newWidth) >> 1;
        int top = (destHeight - newHeight) >> 1;
        dstRect.set(left, top, left + newWidth, top + newHeight);
        srcRect.set(0, 0, srcWidth, srcHeight);

        // With a radius, a white rounded rectangle is painted first, and SRC_IN then keeps bitmap
        // pixels only where that shape was drawn.
        if (cornerRadius != 0) {
            RectF dstRectF = new RectF(dstRect);

            // make it transparent
            canvas.drawARGB(0x00, 0x00, 0x00, 0x00);

            // Draw the bitmap rounded
            p.setColor(Color.WHITE);
            canvas.drawRoundRect(dstRectF, cornerRadius, cornerRadius, p);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            // Clears any transfer mode that a rounded call left on the shared paint, so plain
            // calls draw normally.
            p.setXfermode(null);
        }
        canvas.drawBitmap(srcBitmap, srcRect, dstRect, p);

        // Points the shared canvas at a throwaway 1x1 bitmap, so it no longer holds the bitmap
        // being returned.
        canvas.setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8));
        // Both rectangles go back to RectPool once drawing is done.
        RectPool.release(dstRect);
        RectPool.release(srcRect);
        return result;
    }

    private static Bitmap decodeIcon(Context context, Uri uri, int w, int h) {
        Bitmap bitmap = null;
        final InputStream is;
        // A null uri skips loading, and null is returned.
        if (uri != null) {
            // Each failure below is only logged and leaves bitmap null, which loadIcon turns into
            // the fallback icon.
            try {
                ContentResolver resolver = context.getContentResolver();
                // The target width and height travel as the icon_width and icon_height query
                // parameters, so the provider can serve an image near the wanted size.
                uri = uri.buildUpon()
                        .appendQueryParameter("icon_width", String.valueOf(w))
                        .appendQueryParameter("icon_height", String.valueOf(h))
                        .build();
                is = resolver.openInputStream(uri);
                // openInputStream may return null; then nothing is decoded and null is returned.
                if (is != null) {
                    try {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                }
            } catch (FileNotFoundException e) {
                Log.w("Appsi", "asset not found: " + e.getMessage());

            } catch (IOException e) {
                Log.w("Appsi", "error loading asset", e);
            } catch (RuntimeException e) {
                Log.w("Appsi", "error loading asset", e);
            }
        }
        return bitmap;
    }
}
