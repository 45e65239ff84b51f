/*
 * Intercepts touches on the sidebar list to detect horizontal swipes while keeping vertical list
 * scrolling. onInterceptTouchEvent picks a policy per event: interceptListTouch for plain list
 * rows, or interceptWidgetTouch when the touch is over an app widget. A widget touch also counts
 * when it began on a scrollable view inside a widget. Either policy sets swipeArmed, and
 * onTouchEvent then checks the move against distance, angle and time thresholds. Once a swipe
 * fires, swipeFired makes the view swallow the rest of the gesture until ACTION_UP. findWidgetAt
 * and findScrollableAt walk the view tree with one shared Rect to find what lies under the finger.
 */
package com.valvoria.appsi;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.StackView;

import com.valvoria.appsi.home.AppWidgetHostViewContainer;

import unnamed.SidebarSwipeListener;

/**
 * A ListView that turns a quick horizontal swipe into a SidebarSwipeListener callback. Touches that
 * start on app widgets or scrollable views inside them are left to those views unless the move is
 * fast.
 */
public class SidebarListView extends ListView {

    /**
     * Minimum horizontal travel, in dp, for a swipe; converted to pixels in onFinishInflate.
     */
    private static final float SWIPE_DISTANCE = 70.0F;
    /**
     * Horizontal move, in dp, after which a touch over a widget is taken from the widget.
     */
    private static final float TOUCH_SLOP = 10.0F;
    /**
     * Milliseconds from touch down within which a move can still count as a swipe.
     */
    private static final long SWIPE_MAX_TIME = 300L;

    private SidebarSwipeListener listener;
    private int downX;
    private int downY;

    public SidebarListView(Context context) {
        super(context);
    }

    public SidebarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SidebarListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Wall-clock time of the last ACTION_DOWN seen by either intercept policy.
     */
    long touchDownTime;

    /**
     * True when onTouchEvent should test moves for a swipe.
     */
    boolean swipeArmed;
    /**
     * Set on ACTION_DOWN when the touch began on a GridView, ListView or StackView inside a
     * widget; keeps the widget policy for the rest of that gesture.
     */
    boolean downOnScrollable;

    /**
     * True from the moment a swipe is reported until the following ACTION_UP.
     */
    boolean swipeFired;
    int swipeDistance;
    int touchSlop;

    /**
     * Runs only when the view is inflated from XML; a view built in code keeps both thresholds at
     * 0.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // At density 2.0 this gives 140 px for a swipe and 20 px of slop.
        swipeDistance = (int) (SWIPE_DISTANCE *
            getContext().getResources().getDisplayMetrics().density);
        touchSlop = (int) (TOUCH_SLOP *
            getContext().getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        AppWidgetHostViewContainer widget =
            findWidgetAt(this, (int) e.getX(), (int) e.getY());
        // Outside any widget the scrollable flag is cleared at once, whatever the action.
        if (widget == null) {
            downOnScrollable = false;
        }

        // The scrollable lookup runs only on touch down, so the flag holds for the whole gesture
        // even if the finger leaves the inner view.
        if (widget != null && e.getAction() == MotionEvent.ACTION_DOWN) {
            View v = findScrollableAt(this, (int) e.getX(), (int) e.getY());
            downOnScrollable = v != null;
        }

        if (downOnScrollable) {
            return interceptWidgetTouch(e);
        }
        // Widgets get the cautious policy so taps and their own gestures still reach them.
        return widget != null ?
            interceptWidgetTouch(e) :
            interceptListTouch(e);
    }

    /**
     * Used over a widget. Only a move past the slop within 300 ms of touch down is stolen;
     * anything else goes to ListView's normal handling. While swipeFired is set, every event is
     * intercepted.
     */
    public boolean interceptWidgetTouch(MotionEvent ev) {
        boolean result = true;
        int action = ev.getAction();

        if (!swipeFired) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    touchDownTime = System.currentTimeMillis();
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                    swipeArmed = false;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    swipeArmed = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // distance greater than touch slop?
                    int distance = (int) Math.abs(downX - ev.getX());
                    long timeSpent = System.currentTimeMillis() - touchDownTime;
                    // Example: 20 px slop and a 25 px move after 150 ms is stolen and armed. The
                    // same move after 350 ms is not.
                    if (distance > touchSlop && timeSpent < SWIPE_MAX_TIME) {
                        // Passed to ListView first so its own gesture tracking sees the move
                        // before this view takes the stream.
                        super.onInterceptTouchEvent(ev);
                        swipeArmed = true;
                        return true;
                    }
                    // A slow or short move on an inner scrollable is left to it, so it can scroll
                    // itself.
                    if (downOnScrollable) {
                        return false;
                    }
                    break;
                }
                default:
                    break;
            }
            result = super.onInterceptTouchEvent(ev);
        }
        return result;
    }

    /**
     * Used over plain list rows: arms the swipe check on down and up and takes every move, so
     * onTouchEvent sees all movement. ListView still handles vertical scrolling there.
     */
    public boolean interceptListTouch(MotionEvent ev) {
        boolean result = true;
        int action = ev.getAction();

        if (!swipeFired) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    touchDownTime = System.currentTimeMillis();
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                    swipeArmed = true;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    swipeArmed = true;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    super.onInterceptTouchEvent(ev);
                    swipeArmed = true;
                    return true;
                }
            }
            result = super.onInterceptTouchEvent(ev);
        }
        return result;
    }

    private void notifySwipeRight() {
        if (listener != null) {
            listener.onSwipeRight();
        }
    }

    private void notifySwipeLeft() {
        if (listener != null) {
            listener.onSwipeLeft();
        }
    }

    public void setSidebarListViewListener(SidebarSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        // After a swipe, the rest of the gesture is consumed so the list neither scrolls nor
        // clicks; the flag resets on ACTION_UP.
        if (swipeFired) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                swipeFired = false;
            }
            return true;
        }
        if (swipeArmed) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    // did we slide far enough to count this as a swipe?
                    long timeSpent = System.currentTimeMillis() - touchDownTime;
                    if (timeSpent < SWIPE_MAX_TIME) {
                        // did we slide much higher or lower then expected?
                        int deltaY = (int) (event.getY() - downY);
                        int deltaX = (int) (event.getX() - downX);
                        // The vertical limit is half the swipe distance. With 140 px, a move of dx
                        // = 150 and dy = 60 counts as a right swipe, but dy = 80 does not.
                        if (Math.abs(deltaY) < swipeDistance / 2) {
                            if (deltaX > swipeDistance) {
                                // The synthetic cancel goes through this method while swipeFired
                                // is still false, so it reaches ListView and clears its pressed
                                // and scroll state. Setting the flag first would swallow it.
                                onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                                swipeFired = true;
                                notifySwipeRight();
                                return true;
                            }
                            if (deltaX < -swipeDistance) {
                                onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                                swipeFired = true;
                                notifySwipeLeft();
                                return true;
                            }
                        }
                    }
                }
                break;

                default:
                    // ignore
            }
        }
        // An ArrayIndexOutOfBoundsException from ListView's handling is logged and the event is
        // reported as unhandled instead of ending the process.
        try {
            result = super.onTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.i("SidebarListView", "Prevented a crash", e);
            result = false;
        }
        return result;
    }

    /**
     * One Rect reused by both tree walks; each level reads it before recursing, so the nested
     * calls overwriting it is harmless.
     */
    private Rect hitRect;

    /**
     * Children are scanned last to first, so the child drawn on top wins. x and y are shifted by
     * the container's scroll and then into each child's own coordinates. A widget nested deeper in
     * a hit child is preferred over the child itself, and a hit child holding no widget lets the
     * scan go on to siblings below it.
     */
    private AppWidgetHostViewContainer findWidgetAt(ViewGroup container, int x, int y) {
        if (hitRect == null) {
            hitRect = new Rect();
        }
        Rect rect = hitRect;

        int count = container.getChildCount();

        x += container.getScrollX();
        y += container.getScrollY();

        for (int i = count - 1; i >= 0; i--) {
            final View child = container.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(rect);
                if (rect.contains(x, y)) {
                    AppWidgetHostViewContainer widget;
                    if (child instanceof ViewGroup) {
                        int childX = x - child.getLeft();
                        int childY = y - child.getTop();
                        widget = findWidgetAt((ViewGroup) child, childX, childY);
                    } else {
                        widget = null;
                    }
                    if (widget != null) {
                        return widget;
                    }
                    if (child instanceof AppWidgetHostViewContainer) {
                        return (AppWidgetHostViewContainer) child;
                    }
                }
            }
        }
        return null;
    }

    private boolean isScrollableView(View v) {
        // Before SDK 11 this is always false, so findScrollableAt returns null there.
        return LauncherApplication.HAS_SDK_11 && (
            v instanceof GridView ||
            v instanceof ListView ||
            v instanceof StackView
        );
    }

    /**
     * Same walk as findWidgetAt, but it returns the deepest GridView, ListView or StackView under
     * the point, or null.
     */
    private View findScrollableAt(ViewGroup container, int x, int y) {
        if (!LauncherApplication.HAS_SDK_11) {
            return null;
        }
        if (hitRect == null) {
            hitRect = new Rect();
        }
        Rect rect = hitRect;

        int count = container.getChildCount();

        x += container.getScrollX();
        y += container.getScrollY();

        for (int i = count - 1; i >= 0; i--) {
            final View child = container.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(rect);
                if (rect.contains(x, y)) {
                    View scrollable;
                    if (child instanceof ViewGroup) {
                        int childX = x - child.getLeft();
                        int childY = y - child.getTop();
                        scrollable = findScrollableAt((ViewGroup) child, childX, childY);
                    } else {
                        scrollable = null;
                    }
                    if (scrollable == null) {
                        if (isScrollableView(child)) {
                            return child;
                        }
                    } else if (isScrollableView(scrollable)) {
                        return scrollable;
                    }
                }
            }
        }
        return null;
    }

}
