/*
 * Drives the clock for layer animations. start runs progress forward over 100 ms and reverse runs
 * it back over 250 ms. Each draw computes the eased progress from the wall clock and hands it to
 * the subclass's drawFrame, together with whether the animation is still running.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public abstract class TimedAnimation {

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    private boolean endedForward;
    private boolean endedReverse;

    private final float forwardDuration = 100;
    private final float reverseDuration = 250;

    private boolean forward;

    private float progress;

    protected abstract RectF drawFrame(Canvas canvas,
            float progress,
            boolean active,
            float itemAlpha);

    private long startTime;
    private boolean hidden;
    private boolean animating;


    /**
     * True when the animation is neither running nor shown.
     */
    private boolean idle = true;

    TimedAnimation() {
    }

    public void start() {
        startTime = System.currentTimeMillis();
        idle = false;
        animating = true;
        forward = true;
    }

    /**
     * Ignored while idle. Reversing mid-forward keeps the value continuous: at progress 0.4 the
     * start time is backdated 0.6 x 250 = 150 ms, so the next draw computes 0.6 and shows 1 - 0.6
     * = 0.4 before easing. A reverse that is already running keeps its timing.
     */
    public void reverse() {
        if (idle) return;
        if (forward) {
            float oldProgress = progress;
            progress = 1 - progress;
            long time = (int) ((1 - oldProgress) * reverseDuration);
            startTime = System.currentTimeMillis() - time;
        } else {
            if (!animating) startTime = System.currentTimeMillis();
        }
        forward = false;
        animating = true;
    }

    public RectF draw(Canvas canvas, float itemAlpha) {
        float progressValue = 1;
        if (animating) {
            endedForward = false;
            endedReverse = false;
            if (forward) {

                long time = System.currentTimeMillis() - startTime;

                if (time > forwardDuration) {
                    progress = 1;
                    animating = false;

                    endedForward = true;
                } else {
                    // For example, 50 ms after start gives progress 0.5 before easing.
                    progress = time / forwardDuration;
                }
                progressValue = interpolator.getInterpolation(progress);
            } else {
                long time = System.currentTimeMillis() - startTime;
                if (time > reverseDuration) {
                    progress = 1;
                    hidden = true;
                    animating = false;
                    endedReverse = true;
                    idle = true;
                } else {
                    progress = time / reverseDuration;
                }
                progressValue = interpolator.getInterpolation(1 - progress);
            }
        } else if (!endedForward) {
            progressValue = 0;
        }
        return drawFrame(canvas, progressValue, animating, itemAlpha);
    }

}
