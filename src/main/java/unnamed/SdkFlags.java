/*
 * Release checks computed once when the class loads, each true when the running SDK_INT is at
 * least the named release, plus a Canvas query guarded by one of them.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.os.Build;

public class SdkFlags {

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

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean isHardwareAccelerated(Canvas canvas) {
        // The && keeps Canvas.isHardwareAccelerated, added in API 11, from being called on older
        // releases, which get false; @TargetApi only quiets the lint check.
        return hasHoneycomb && canvas.isHardwareAccelerated();
    }
}
