package unnamed;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.os.Build;

public class SdkFlags {

    /**
     * Each flag is computed once, when the class loads, from the running SDK level.
     */
    public static final boolean hasFroyo = Build.VERSION.SDK_INT >= 8;
    public static final boolean hasGingerbread = Build.VERSION.SDK_INT >= 9;
    public static final boolean hasGingerbreadMr1 = Build.VERSION.SDK_INT >= 10;
    public static final boolean hasHoneycomb = Build.VERSION.SDK_INT >= 11;
    public static final boolean hasHoneycombMr1 = Build.VERSION.SDK_INT >= 12;
    public static final boolean hasHoneycombMr2 = Build.VERSION.SDK_INT >= 13;
    public static final boolean hasIceCreamSandwich = Build.VERSION.SDK_INT >= 14;
    public static final boolean hasIceCreamSandwichMr1 = Build.VERSION.SDK_INT >= 15;
    public static final boolean hasJellyBean = Build.VERSION.SDK_INT >= 16;
    public static final boolean hasJellyBeanMr1 = Build.VERSION.SDK_INT >= 17;

    @TargetApi(11)
    public static boolean isHardwareAccelerated(Canvas canvas) {
        // Canvas.isHardwareAccelerated exists from API 11. hasHoneycomb short-circuits first, so
        // older devices get false without the call.
        return hasHoneycomb && canvas.isHardwareAccelerated();
    }
}
