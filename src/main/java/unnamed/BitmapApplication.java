package unnamed;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

/**
 * Application base class with some static bitmap helpers.
 */
public class BitmapApplication extends Application {

    public static final boolean hasFroyo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    public static final boolean hasGingerbread = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    public static final boolean hasGingerbreadMr1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    public static final boolean hasHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean hasHoneycombMr1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    public static final boolean hasHoneycombMr2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    public static final boolean hasIceCreamSandwich = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean hasIceCreamSandwichMr1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    public static final boolean hasJellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean hasJellyBeanMr1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    /**
     * These scratch objects are shared. createCenterCropRounded is static synchronized, so only
     * one call at a time uses them.
     */
    private static final Canvas scratchCanvas = new Canvas();
    private static final Paint scratchPaint = new Paint();
    private static Rect destRect = new Rect();
    private static Rect srcRect = new Rect();

    /**
     * Scales the image, centered and keeping its aspect ratio, into a bitmap of
     * the given size. The provided size can be larger than either the width or
     * the height. If the size provided is larger (or equal) than the image in both
     * dimensions, this method will simply return the original image.
     *
     * @param bitmap     the image that needs to be scaled.
     * @param cropWidth  new width of the bitmap.
     * @param cropHeight new height of the bitmap.
     * @return the scaled bitmap in the new size.
     */
    public static Bitmap createCenterCrop(Bitmap bitmap, int cropWidth, int cropHeight) {
        return createCenterCropRounded(bitmap, cropWidth, cropHeight, 0);
    }

    /**
     * Works like createCenterCrop, plus a corner radius in pixels. A rad of 0 means square
     * corners.
     */
    public static synchronized Bitmap createCenterCropRounded(Bitmap bitmap, int cropWidth, int cropHeight, float rad) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Returns the input itself, not a copy, when it already fits both sizes or when either
        // size is zero or negative.
        if (cropWidth >= w && cropHeight >= h) return bitmap;
        if (cropWidth <= 0 || cropHeight <= 0) return bitmap;

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        float aspect = (float) w / h;
        int newWidth;
        int newHeight;
        RectF dstRect;
        // The longer side is set to its crop size and the other is scaled by aspect, truncated.
        // For example, 200x100 into 50x50 gives 50x25. The result can overflow the other crop
        // size, and the overflow is clipped.
        if (w > h) {
            newWidth = cropWidth;
            newHeight = (int) (newWidth / aspect);
        } else if (h > w) {
            newHeight = cropHeight;
            newWidth = (int) (newHeight * aspect);
        } else {
            newHeight = cropHeight;
            newWidth = cropWidth;
        }

        // The output is always exactly cropWidth x cropHeight, and the area outside destRect stays
        // transparent.
        Bitmap cropped = Bitmap.createBitmap(cropWidth, cropHeight, config);

        Canvas canvas = scratchCanvas;
        Paint paint = scratchPaint;

        canvas.setBitmap(cropped);
        paint.setDither(false);
        paint.setFilterBitmap(true);

        Rect destRect = BitmapApplication.destRect;
        Rect srcRect = BitmapApplication.srcRect;
        // >>1 halves the spare space to center the image. With 50x25 in 50x50, top is 12. An
        // overflow gives a negative offset, which clips both sides evenly.
        int left = (cropWidth - newWidth) >> 1;
        int top = (cropHeight - newHeight) >> 1;
        destRect.set(left, top, left + newWidth, top + newHeight);
        srcRect.set(0, 0, w, h);
        // A white rounded rect is drawn first. SRC_IN then keeps bitmap pixels only where that
        // shape is opaque, which rounds the corners.
        if (rad != 0) {
            dstRect = new RectF(destRect);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(dstRect, rad, rad, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            // Clears a SRC_IN mode left on the shared paint by an earlier rounded call.
            paint.setXfermode(null);
        }
        canvas.drawBitmap(bitmap, srcRect, destRect, paint);
        // Rebinds the shared canvas to a throwaway 1x1 bitmap so it stops referencing cropped
        // after the method returns.
        canvas.setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8));
        return cropped;
    }
}
