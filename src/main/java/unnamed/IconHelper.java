/*
 * Produces app icon bitmaps for a component and resizes bitmaps. loadAppIcon looks up the
 * activity, tries its icon and then its application's icon at a density chosen from the requested
 * size, then the package manager's activity icon. It shrinks any result to fit the requested box
 * and otherwise returns the platform default icon. The density, the default icon and the canvas,
 * paint and rectangles used for scaling are static and shared, which is why getDefaultIcon and
 * scaleBitmapRounded are synchronized.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;

public class IconHelper {
    /**
     * The default icon bitmap.
     */
    private static Bitmap defaultIcon;

    /**
     * The density of the current display.
     */
    private static float density = -1;

    private static int cachedDensityDpi = -1;

    /**
     * The shared canvas used for drawing icons.
     */
    private static final Canvas sharedCanvas = new Canvas();

    /**
     * The shared paint used for drawing icons.
     */
    private static final Paint sharedPaint = new Paint();

    /**
     * Scratch rectangles that each scaleBitmapRounded call overwrites; they are only touched while
     * that method holds the class lock.
     */
    private static Rect destRect = new Rect();
    private static Rect srcRect = new Rect();

    /**
     * Gets the platform default application icon, decoding it on first use.
     */
    public synchronized static Bitmap getDefaultIcon(Context context) {
        // Decoded on the first call and then shared by every caller, so the returned Bitmap must
        // not be recycled by any of them.
        if (defaultIcon == null) {
            defaultIcon = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.sym_def_app_icon);
        }

        return defaultIcon;
    }

    /**
     * Gets the density per inch associated with the specified image size.
     */
    public static int getDpiForSize(Context context, int width, int height) {
        // Picks the smallest density bucket whose limit covers both sides: 40x30 gives medium,
        // 60x50 gives high, and anything wider or taller than 96 gives xxhigh.
        if (width <= 36 && height <= 36) {
            return DisplayMetrics.DENSITY_LOW;
        } else if (width <= 48 && height <= 48) {
            return DisplayMetrics.DENSITY_MEDIUM;
        } else if (width <= 72 && height <= 72) {
            return DisplayMetrics.DENSITY_HIGH;
        } else if (width <= 96 && height <= 96) {
            return DisplayMetrics.DENSITY_XHIGH;
        } else if (width <= 144 && height <= 144) {
            return DisplayMetrics.DENSITY_XXHIGH;
        }

        return DisplayMetrics.DENSITY_XXHIGH;
    }

    /**
     * Gets the display density scale factor from the specified context.
     */
    public static float getDensity(Context context) {
        // -1 means not read yet; the first context's display density is then kept for the life of
        // the process.
        if (density == -1) {
            density = context.getResources().getDisplayMetrics().density;
        }

        return density;
    }

    public static Bitmap loadAppIcon(Context context, ComponentName componentName, int w, int h) {
        // A null from the lookup, including an unknown component, falls back to the shared default
        // icon.
        Bitmap icon = loadActivityIcon(context, componentName, w, h);

        if (icon == null) {
            return getDefaultIcon(context);
        } else {
            return icon;
        }
    }

    private static Bitmap loadActivityIcon(Context context, ComponentName componentName, int w, int h) {
        // load activity info
        final PackageManager packageManager = context.getPackageManager();
        ActivityInfo activityInfo = null;
        try {
            // An unknown component leaves activityInfo null, which loadIconFromPackage turns into
            // null.
            activityInfo = context.getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {}

        return loadIconFromActivity(context, activityInfo, packageManager, componentName, w, h);
    }

    private static Bitmap loadIconFromActivity(Context context, ActivityInfo activityInfo,
                                               PackageManager packageManager, ComponentName componentName, int w, int h) {

        final Bitmap packageIcon =
                loadIconFromPackage(context, activityInfo, packageManager, componentName, w, h);

        // Only an icon that was found goes through the scaler; null passes straight back to
        // loadAppIcon.
        if (packageIcon != null) {
            return scaleBitmapWithContext(context, packageIcon, w, h);
        }

        return packageIcon;
    }

    public static Bitmap scaleBitmapWithContext(Context context, Bitmap bitmap, int w, int h) {
        return scaleBitmap(bitmap, w, h);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        return scaleBitmapRounded(bitmap, w, h, 0f);
    }

    /**
     * Fits the bitmap inside dstWidth by dstHeight, keeps its aspect ratio, centres it on a new
     * transparent bitmap of exactly that size, and can clip it to a rounded rectangle. A bitmap
     * that already fits both sides, or a target that is not positive, is returned as is rather
     * than copied, so the result may be the caller's own bitmap.
     */
    public static synchronized Bitmap scaleBitmapRounded(Bitmap bitmap, int dstWidth, int dstHeight, float radius) {
        final Bitmap result;
        if (bitmap == null) {
            result = null;
        } else {
            final int srcWidth = bitmap.getWidth();
            final int srcHeight = bitmap.getHeight();
            if (dstWidth < srcWidth || dstHeight < srcHeight) {
                if (dstWidth <= 0 || dstHeight <= 0)
                    result = bitmap; // Let's not divide by zero or negative results
                else {
                    final float ar = (float)srcWidth/srcHeight;
                    final int w, h;

                    // Comparing aspect ratios picks the limiting side: a 200x100 source into 50x50
                    // has ratio 2, above 1, so w is 50 and h is 25, and then top becomes (50 - 25)
                    // >> 1 = 12.
                    if (ar > (float) dstWidth / dstHeight) {
                        h = (int) (dstWidth / ar);
                        w = dstWidth;
                    } else if (ar < (float) dstWidth / dstHeight) {
                        w = (int) (dstHeight * ar);
                        h = dstHeight;
                    } else {
                        w = dstWidth;
                        h = dstHeight;
                    }

                    // The result always has the full target size; the bands left beside the scaled
                    // image stay transparent.
                    Bitmap temp = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = sharedCanvas;
                    Paint paint = sharedPaint;

                    canvas.setBitmap(temp);
                    paint.setDither(false);
                    paint.setFilterBitmap(true);

                    Rect dst = destRect;
                    Rect src = srcRect;

                    final int left = (dstWidth - w) >> 1;
                    final int top = (dstHeight - h) >> 1;
                    dst.set(left, top, left + w, top + h);
                    src.set(0, 0, srcWidth, srcHeight);

                    RectF rect = null;
                    // For rounded output the new bitmap is cleared and a white rounded rectangle
                    // is drawn, and SRC_IN then keeps source pixels only where that shape is
                    // opaque. The else branch resets the shared paint's xfermode, which an earlier
                    // rounded call may have left set.
                    if (radius != 0) {
                        rect = new RectF(dst);
                        canvas.drawARGB(0,0,0,0);
                        paint.setColor(Color.WHITE);
                        canvas.drawRoundRect(rect, radius, radius, paint);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    } else {
                        paint.setXfermode(null);
                    }

                    canvas.drawBitmap(bitmap, src, dst, paint);
                    // Points the shared canvas at a throwaway 1x1 bitmap, so later use of the
                    // canvas cannot draw into the bitmap being returned.
                    canvas.setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8));

                    result = temp;
                }
            } else {
                result = bitmap;
            }
        }

        return result;
    }

    private static Bitmap loadIconFromPackage(Context context, ActivityInfo activityInfo, PackageManager packageManager, ComponentName componentName, int w, int h) {
        // Without both the activity info and the component there is nothing to load, so the result
        // is null.
        if (activityInfo == null || componentName == null) {
            return null;
        }

        try {
            final Resources resources = packageManager.getResourcesForApplication(componentName.getPackageName());

            final int iconId = activityInfo.icon;
            // The requested pixel size decides which density variant of the resource is loaded.
            final int iconDpi = getDpiForSize(context, w, h);

            if (iconId != 0) {
                final Bitmap icon = DensityBitmapLoader.loadDensityBitmap(resources, iconId, iconDpi);
                if (icon != null) {
                    return icon;
                }
            }

            // Falls back to the application icon when the activity declares none or it fails to
            // load.
            final int appIconId = activityInfo.applicationInfo.icon;
            if (appIconId != 0) {
                final Bitmap icon = DensityBitmapLoader.loadDensityBitmap(resources, appIconId, iconDpi);
                if (icon != null) {
                    return icon;
                }
            }

            // As a last resort, the package manager's own icon for the activity is converted at
            // the standard icon size.
            Drawable activityIcon = packageManager.getActivityIcon(componentName);
            return drawableToIconBitmap(context, activityIcon);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Converts a drawable to a bitmap of standard icon dimensions.
     *
     * @param context the application context
     * @param icon the drawable to convert
     * @return a bitmap of standard icon dimensions
     */
    static Bitmap drawableToIconBitmap(Context context, Drawable icon) {
        // The icon box is 28 density-independent pixels, so 56 pixels at density 2.
        int iconSize = (int) (28 * getDensity(context));

        if (icon instanceof PaintDrawable) {
            PaintDrawable painter = (PaintDrawable) icon;
            painter.setIntrinsicWidth(iconSize);
            painter.setIntrinsicHeight(iconSize);
        } else if (icon instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
            Bitmap bitmap = bitmapDrawable.getBitmap();

            return bitmap;
        }

        int width = iconSize;
        int height = iconSize;
        int sourceWidth = icon.getIntrinsicWidth();
        int sourceHeight = icon.getIntrinsicHeight();

        Bitmap bitmap = null;

        // Only drawables larger than the box are shrunk, keeping their aspect ratio: a 112x56
        // source in a 56 box has ratio 2, so height becomes 28 and the drawing starts at top 14.
        // Anything else is drawn at its own size.
        if (width > 0 && height > 0 && (width < sourceWidth || height < sourceHeight)) {
            float ratio = (float) sourceWidth / sourceHeight;

            if (sourceWidth > sourceHeight) {
                height = (int) (width / ratio);
            } else if (sourceHeight > sourceWidth) {
                width = (int) (height * ratio);
            }

            bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            int left = (iconSize - width) / 2;
            int top = (iconSize - height) / 2;
            icon.setBounds(left, top, left + width, top + height);
            icon.draw(canvas);
        } else {
            bitmap = drawableToBitmap(icon);
        }

        return bitmap;
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        final Canvas canvas = new Canvas();
        return drawToBitmap(drawable, canvas);
    }

    /**
     * Draws a drawable onto a bitmap.
     *
     * @param drawable the drawable to draw
     * @param canvas the canvas to draw
     * @return the drawn bitmap
     */
    private static Bitmap drawToBitmap(Drawable drawable, Canvas canvas) {
        // Both sides are raised to at least 1, because drawables without an intrinsic size report
        // -1 and createBitmap rejects sizes that are not positive.
        Bitmap bitmap = Bitmap.createBitmap(
                Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1),
                Bitmap.Config.ARGB_8888);

        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
