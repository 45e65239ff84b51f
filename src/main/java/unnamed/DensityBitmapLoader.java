/*
 * Loads a drawable resource as a bitmap for a chosen screen density. A resource id of 0 gives
 * null. On API 15 and later the density-specific drawable is fetched and, if it is not already a
 * bitmap, drawn into one. On older versions the resource is decoded and scaled from the display's
 * density to the target.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

class DensityBitmapLoader {
    static Bitmap loadDensityBitmap(Resources resources, int drawableId, int density) {
        if (drawableId == 0) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return getDrawableBitmapForDensity(resources, drawableId, density);
        } else {
            return decodeBitmapForDensity(resources, drawableId, density);
        }
    }

    private static Bitmap decodeBitmapForDensity(Resources resources, int drawableId, int density) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inDensity is set to the device density rather than the resource's own, so the decoder
        // scales by target over device; for example a 320 target on a 160 dpi device doubles each
        // side.
        options.inScaled = true;
        options.inTargetDensity = density;
        options.inDensity = resources.getDisplayMetrics().densityDpi;
        return BitmapFactory.decodeResource(resources, drawableId, options);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private static Bitmap getDrawableBitmapForDensity(Resources resources, int drawableId, int density) {
        try {
            final Drawable drawable = resources.getDrawableForDensity(drawableId, density);
            if (drawable == null) {
                return null;
            }

            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }

            // Other drawable types are drawn at their intrinsic size into a new ARGB bitmap,
            // filling it edge to edge.
            final Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Resources.NotFoundException e) {
            // A missing resource is logged and turned into null rather than thrown.
            Log.w("AppIconLoader", "Error loading image for resources: "  + resources.toString());
            return null;
        }
    }
}
