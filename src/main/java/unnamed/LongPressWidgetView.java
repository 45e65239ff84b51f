package unnamed;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A host view that reports a long press on a widget, then keeps the rest of that gesture from the
 * widget's children.
 */
public class LongPressWidgetView extends AppWidgetHostView {


    private LayoutInflater inflater;
    private LongPressCheck pendingLongPress;
    boolean longPressed;

    public LongPressWidgetView(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Opens the attach count to LongPressCheck.
     */
    @Override
    protected int getWindowAttachCount() {
        return super.getWindowAttachCount();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the flag so a new attachment does not start out intercepting.
        longPressed = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            longPressed = false;
        }

        boolean result;

        // This is a special case to adjust Android's default behavior
        // when a child widget intercepts touch input events.
        // Existing behavior is to allow the scrolling container (ListView/GridView)
        // to intercept touch events once scrolling has started instead of assuming
        // any future motion outside of a touch slop actually should be the child's problem.
        // We want once-long-press-recognized to keep dibs on the event stream.
        if (longPressed) {
            result = true;

            // UP or CANCEL ends the intercepted gesture. This event itself is still intercepted.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                longPressed = false;
            }
        } else {
            result = false;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    longPressed = false;
                    // One reused runnable fires after the system long-press timeout, unless up,
                    // cancel or cancelLongPress removes it first.
                    scheduleLongPress();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    longPressed = false;
                    // Removing the pending check keeps a short tap from firing a long click.
                    if (pendingLongPress != null) {
                        removeCallbacks(pendingLongPress);
                    }
                    break;
            }
        }

        return result;
    }

    private void scheduleLongPress() {
        longPressed = false;
        if (pendingLongPress == null) {
            pendingLongPress = new LongPressCheck(this);
        }
        // Recorded so the check is skipped if the view was detached and reattached before it runs.
        pendingLongPress.recordAttachCount();
        postDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout());
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();

        longPressed = false;
        if (pendingLongPress != null) {
            removeCallbacks(pendingLongPress);
        }
    }
}
