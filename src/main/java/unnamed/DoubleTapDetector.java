/*
 * Recognises a double tap from raw touch events. A press counts as a tap only if the finger stays
 * within the slop until it is released. Two taps form a double tap when they land 50 to 300 ms
 * apart and within the slop of each other. On a double tap, onTouch calls the listener's
 * onDoubleTap and returns true; in every other case it returns false.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapDetector {
    /**
     * A value of -1 means no tap is pending. The gap computed in handleTap is then about the
     * current clock value, far outside the 50-300 ms window.
     */
    long lastTapTime = -1;
    int lastTapX = -1;
    int lastTapY = -1;
    int slop;

    GestureDetector.OnDoubleTapListener listener;
    boolean tracking;

    int downX, downY;

    DoubleTapDetector(Context context, GestureDetector.OnDoubleTapListener listener) {

        float density = context.getResources().getDisplayMetrics().density;
        // The slop is 40 dp in pixels, e.g. 80 px at density 2. It limits both finger drift during
        // one press and the distance between the two taps.
        slop = (int) (40 * density);
        this.listener = listener;
    }

    public boolean onTouch(MotionEvent motionEvent) {
        boolean result = false;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                downX = (int) motionEvent.getX();
                downY = (int) motionEvent.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    int x = (int) motionEvent.getX();
                    int y = (int) motionEvent.getY();
                    int dx = Math.abs(x - downX);
                    int dy = Math.abs(y - downY);
                    // Drift past the slop on either axis turns the press into a drag, so its
                    // release is not treated as a tap.
                    if (dx > slop || dy > slop) {
                        tracking = false;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel forgets the earlier tap, so a later tap cannot pair with it.
                lastTapTime = -1;
                tracking = false;
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    result = handleTap((int) motionEvent.getX(), (int) motionEvent.getY(), motionEvent);
                }
                break;
        }
        return result;
    }

    private boolean handleTap(int x, int y, MotionEvent source) {
        long curTime = System.currentTimeMillis();


        long diff = Math.abs(lastTapTime - curTime);
        // Example: taps at 1000 ms and 1200 ms give a diff of 200, which is inside the window.
        // Gaps of 40 ms or 400 ms do not pair.
        if (diff > 50 && diff < 300) {
            int dx = Math.abs(x - lastTapX);
            int dy = Math.abs(y - lastTapY);

            if (dx <= slop && dy <= slop) {
                listener.onDoubleTap(source);
                // This reset makes a third tap start a new pair instead of pairing with the second
                // tap.
                lastTapTime = -1;
                return true;
            }
        }

        // A tap that did not pair becomes the first tap of the next possible pair.
        lastTapTime = curTime;
        lastTapX = x;
        lastTapY = y;
        return false;
    }
}
