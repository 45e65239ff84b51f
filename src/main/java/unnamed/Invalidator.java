package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Schedules redraws from onDraw and dispatchDraw; on API 16+ they wait for the next animation
 * frame.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Invalidator {

    public static void invalidateView(View view) {
        if (SdkFlags.hasJellyBean) {
            view.postInvalidateOnAnimation();
        } else {
            view.postInvalidate();
        }
    }

    public static void invalidateArea(View view, int left, int top, int right, int bottom) {
        if (SdkFlags.hasJellyBean) {
            view.postInvalidateOnAnimation(left, top, right, bottom);
        } else {
            view.postInvalidate(left, top, right, bottom);
        }
    }
}
