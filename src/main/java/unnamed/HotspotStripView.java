/*
 * Draws an edge hotspot strip and turns touches on it into drags or a double tap. Each touch event
 * goes first to a DoubleTapDetector, and a completed double tap ends the touch as cancelled.
 * Otherwise, a press the callback accepts waits for movement past an 8 dp slop. detectDirection
 * then picks a direction, and the callback's startDrag returns the listener that receives the
 * moves and the finish. Highlight colour, alpha and visibility are read from shared preferences at
 * construction and later updated by HotspotPrefsListener. startFlash replaces the highlight with a
 * short red pulse.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.valvoria.appsi.LauncherApplication;
import com.valvoria.appsi.R;

public class HotspotStripView extends View {

    private final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Set through setConfiguration. getHotspotId reads it, so it must be set before that call.
     */
    private Hotspot configuration;

    private int vPos;
    private int hPos;

    /**
     * Chooses which edge onDraw draws the drag handle against.
     */
    private boolean rightSide;

    private boolean vibrateOnTouch;
    /**
     * Created lazily on the first touch event.
     */
    DoubleTapDetector detector;

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly. Without
     * this reference, the listener could be collected and stop receiving changes.
     */
    private HotspotPrefsListener prefsListener;

    private HotspotMode mode = HotspotMode.NORMAL;

    /**
     * 8 dp in pixels. Movement must reach this distance before a swipe direction is chosen.
     */
    final private float touchSlop;
    private final boolean dragEnabled = true;
    private HotspotCallback callback;
    /**
     * True only while startDrag has returned a non-null listener and the touch has not yet
     * finished.
     */
    private boolean dragActive;
    /**
     * The listener returned by startDrag. finishTouch clears it after telling it the drag ended.
     */
    private HotspotDragListener dragListener;

    /**
     * View-local position of the accepted press, used as the origin for swipe detection.
     */
    private float touchDownX, touchDownY;

    private boolean animating;
    private long animStartTime;
    Rect bounds;

    int[] location = new int[2];
    Paint paint;

    /**
     * Moves from TOUCH_NONE to TOUCH_WAITING_FOR_SWIPE on an accepted press, and to
     * TOUCH_SWIPE_ACTIVE once a direction is found. finishTouch sets it back to TOUCH_NONE.
     */
    private int touchState = TOUCH_NONE;
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_WAITING_FOR_SWIPE = 2;
    private static final int TOUCH_SWIPE_ACTIVE = 3;

    private int handleWidth;
    private int handleMargin;
    private boolean highlightHotspots;

    private int hotspotColor;
    private int hotspotAlpha;
    private BitmapDrawable handleDrawable;


    public HotspotStripView(Context context) {
        super(context);

        bounds = new Rect();

        // Only the initial paint state; onDraw sets colour and alpha before every draw.
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAlpha(127);


        float density = LauncherApplication.getDisplayDensity(context);
        touchSlop = density * 8;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        highlightHotspots = prefs.getBoolean("pref_highlight_hotspots", true);
        prefsListener = new HotspotPrefsListener(this);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        int transparency = prefs.getInt("pref_hotspot_transparency", 50);
        setHotspotAlpha(alphaForTransparency(transparency));

        String hotspotColorName = prefs.getString("pref_hotspot_color", "blue");
        setHotspotColor(colorForName(getResources(), hotspotColorName));

        // The drag handle's inset from the strip's edge and ends, 4 dp.
        handleMargin = (int)(4 * density);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.hotspot_drag_handle);
        handleWidth = bm.getWidth();
        handleDrawable = new BitmapDrawable(getResources(), bm);
        // Tiling vertically lets the handle bitmap fill any strip height.
        handleDrawable.setTileModeY(Shader.TileMode.REPEAT);


        setClickable(true);
    }

    public void setHotspotMode(HotspotMode mode) {
        this.mode = mode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While the flash pulse runs, it replaces the highlight.
        if (animating) {
            paint.setColor(Color.RED);
            final long curTime = SystemClock.uptimeMillis();
            final long duration = curTime - animStartTime;

            float alpha = 0;

            // Alpha rises over the first 200 ms and falls over the next 600 ms. For example, at
            // 100 ms the accelerate curve gives 0.25, so alpha is 32. At 500 ms the decelerate
            // input is 0.5, giving 0.75, so alpha is 96.
            if (duration < 200) {
                alpha = accelerateInterpolator.getInterpolation(duration / 200f);
            } else if (duration < 800) {
                alpha = decelerateInterpolator.getInterpolation(1 - (duration - 200) / 600f);
            } else {
                // Past 800 ms the pulse ends and this frame draws alpha 0. The invalidate below
                // still schedules one more draw, which shows the normal highlight.
                animating = false;
            }
            ViewParent parent = getParent();
            if (parent != null) {
                bounds.set(0, 0, getWidth(), getHeight());
                // Invalidating through the parent on each frame keeps onDraw running until the
                // pulse ends. With no parent, nothing is drawn or scheduled.
                parent.invalidateChild(this, bounds);
                paint.setAlpha((int) (alpha * 128));
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            }
        } else if (highlightHotspots) {
            paint.setColor(hotspotColor);
            paint.setAlpha(hotspotAlpha);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);


            handleDrawable.setAlpha(50);
            // The handle starts one margin below the top and ends two margins above the bottom. It
            // is drawn at its own alpha over the fill.
            handleDrawable.setBounds(0, handleMargin, handleWidth,
                    getHeight() - handleMargin * 2);

            // On the right side the handle sits one margin in from the right edge; otherwise it
            // sits one margin in from the left. For example, width 40, handle 10 and margin 8 give
            // an offset of 22 on the right.
            int w = rightSide ? getWidth() - handleWidth : 0;
            int o = rightSide ? -handleMargin : handleMargin;
            int offset = w + o;
            canvas.translate(offset, 0);
            handleDrawable.draw(canvas);
            // Undoes the translation so super.onDraw draws in the view's own coordinates.
            canvas.translate(-offset, 0);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = true;

        // Every event reaches the detector first, including the down event it needs to start
        // tracking.
        if (detector == null)
            detector = new DoubleTapDetector(getContext(), new HotspotTapListener(this));

        // The detector returns true only on the up event that completes a double tap. The touch is
        // then ended with the cancelled flag set, so any drag listener learns the gesture was not
        // a drag.
        if (detector.onTouch(event)) {
            // double tap was finished
            finishTouch(event, true);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float x = event.getX();
                    float y = event.getY();


                    // Returning false on a rejected down event means the view gets no further
                    // events from that gesture.
                    if (callback != null && callback.canStartDrag(this)) {
                        touchDownX = x;
                        touchDownY = y;
                        touchState = TOUCH_WAITING_FOR_SWIPE;
                        if (vibrateOnTouch) vibrate();
                    } else
                        result = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    result = handleMove(event.getX(), event.getY(), event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Up and cancel both finish the touch as not cancelled. Any drag listener is
                    // given the release's screen position, and endDrag is called.
                    finishTouch(event, false);
                    result = false;
                    break;
                default:
                    result = super.onTouchEvent(event);
                    break;
            }
        }

        return result;
    }

    /**
     * Ends the touch. A drag listener, if one was returned, gets the finish with raw screen
     * coordinates, or 0,0 when there is no event. The callback's endDrag runs whenever a callback
     * is set, even if no drag started.
     */
    private void finishTouch(MotionEvent event, boolean cancelled) {
        touchState = TOUCH_NONE;

        if (dragListener != null) {
            if (event == null) {
                dragListener.onDragFinished(this, 0, 0, cancelled);
            } else {
                dragListener.onDragFinished(this, (int) event.getRawX(), (int) event.getRawY(), cancelled);
            }
        }

        if (callback != null) {
            callback.endDrag(this);
        }

        dragActive = false;
        dragListener = null;
    }

    /**
     * Horizontal distance is checked first and its threshold is inclusive, so any sideways move of
     * at least the slop gives TO_CENTER, whatever the vertical move. Otherwise the signed vertical
     * distance must strictly exceed the slop, with positive meaning down. With slop 16: dx 20, dy
     * -30 gives TO_CENTER; dx 5, dy -30 gives UP; dx 5, dy 10 gives null.
     */
    public static SwipeDirection detectDirection(float absDX, float dY, float touchSlop) {
        SwipeDirection direction = null;

        if (absDX >= touchSlop) {
            direction = SwipeDirection.TO_CENTER;
        } else {
            if (dY > touchSlop) {
                direction = SwipeDirection.DOWN;
            } else if (dY < -touchSlop) {
                direction = SwipeDirection.UP;
            }
        }
        return direction;
    }

    /**
     * Handle a move event.
     *
     * @param x     the x pos of the movement
     * @param y     the y pos of the movement
     * @param event the source event
     * @return true if the event was consumed, false otherwise.
     */
    private boolean handleMove(float x, float y, MotionEvent event) {
        boolean result = true;
        if (touchState == TOUCH_SWIPE_ACTIVE && dragActive) {

            if (callback != null) {
                // Moves are reported in view-local coordinates, unlike the screen coordinates used
                // at the finish.
                dragListener.onDragMoved(this, (int) event.getX(), (int) event.getY());
            }

        } else if (touchState == TOUCH_WAITING_FOR_SWIPE) {

            float dX = Math.abs(x - touchDownX);
            // dX is unsigned, so a sideways move in either direction counts. dY keeps its sign to
            // tell up from down.
            float dY = y - touchDownY;

            SwipeDirection direction = detectDirection(dX, dY, touchSlop);

            // With no direction yet, the state stays waiting and the move is still consumed.
            if (direction != null) {
                dragListener = callback.startDrag(this, mode, direction, (int) x, (int) y);
                // A null listener still moves the state to active. Because dragActive is false,
                // later moves then match no branch and return false without forwarding anything.
                dragActive = (dragListener != null);
                touchState = TOUCH_SWIPE_ACTIVE;
            }
        } else {
            result = false;
        }
        return result;
    }

    private void vibrate() {
        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // A 20 ms pulse as touch feedback.
        v.vibrate(20);
    }


    public void setVibrateOnTouch(boolean vibrateOnTouch) {
        this.vibrateOnTouch = vibrateOnTouch;
    }

    public void setCallback(HotspotCallback callback) {
        this.callback = callback;
    }

    public void startFlash() {
        // Restarts the pulse from zero, even if one is already running.
        animating = true;
        animStartTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        // Clears any drag flag left over from before the view was attached again.
        dragActive = false;
        super.onAttachedToWindow();
    }

    public boolean isRightSide() {
        return rightSide;
    }

    public int getHPos() {
        return hPos;
    }

    public int getVPos() {
        return vPos;
    }

    public static int alphaForTransparency(int transparency) {
        // Only the upper bound is clamped. 0 gives 255, 50 gives 127 after integer division, and
        // 100 or more gives 0.
        transparency = Math.min(transparency, 100);
        return ((100 - transparency) * 255) / 100;
    }

    static int colorForName(Resources res, String hotspotColor) {
        int colorRes;

        switch (hotspotColor) {
            case "grey":
                colorRes = R.color.darker_gray;
                break;
            case "purple":
                colorRes = R.color.holo_dark_purple;
                break;
            case "red":
                colorRes = R.color.holo_dark_red;
                break;
            case "orange":
                colorRes = R.color.holo_dark_orange;
                break;
            case "green":
                colorRes = R.color.holo_dark_green;
                break;
            // default shares the blue branch, so unknown names become blue.
            default:
            case "blue":
                colorRes = R.color.holo_dark_blue;
                break;

        }
        return res.getColor(colorRes);
    }

    void setVisibleHotspotsEnabled(boolean enabled) {
        this.highlightHotspots = enabled;
        invalidate();
    }

    void setHotspotAlpha(int alpha) {
        hotspotAlpha = alpha;
        invalidate();
    }

    void setHotspotColor(int color) {
        hotspotColor = color;
        invalidate();
    }

    void setConfiguration(Hotspot configuration) {
        this.configuration = configuration;
    }

    public void setHotspotPosition(boolean right, int hPos, int vPos) {
        this.rightSide = right;
        this.vPos = vPos;
        this.hPos = hPos;
    }

    /**
     * Requires a non-null configuration from setConfiguration.
     */
    long getHotspotId() {
        return configuration.id;
    }

    public Hotspot getConfiguration() {
        return configuration;
    }
}
