package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Animation helper for the colored dots and the icons of the drag view.
 */
abstract class AnimatedLayer {

    /**
     * The duration of the animation that pushes an item in
     */
    private final float showDuration = 100;
    /**
     * The duration of the animation that returns an item to its original
     * position
     */
    private final float hideDuration = 250;

    /**
     * An interpolator for the animation.
     */
    protected final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Contains the start time of the last transition (push-forward or reverse)
     */
    private long startTime;

    /**
     * True while the animation is running
     */
    private boolean active;

    /**
     * When TRUE the transition running is a push-in transition
     */
    private boolean forward;

    /**
     * Set to true when the push-in transition has completed.
     */
    private boolean finished;

    /**
     * The current progress between 0 and 1. 1 means the push-in transition is
     * done, 0 means the reverse transition is done.
     */
    private float progress;

    /**
     * True when the reverse transition is done
     */
    private boolean done;

    /**
     * True between the reverse transition being done and the layer starting
     * another push-in transition.
     */
    private boolean hidden;

    AnimatedLayer() {
        hidden = true;
    }

    /**
     * Starts the push-in transition
     */
    public void start() {
        startTime = System.currentTimeMillis();
        hidden = false;
        active = true;
        forward = true;
    }

    /**
     * If the layer is visible then this will reverse the current transition
     * (keeping the progress in mind).
     */
    public void reverse() {
        // Ignored while hidden.
        if (!hidden) {
            if (forward) {
                // Mirrors the progress and backdates the start so the hide continues from the same
                // point. At progress 0.4 the start moves back 0.6 × 250 = 150 ms.
                float oldProgress = progress;
                progress = 1.0f - progress;
                startTime = System.currentTimeMillis() - (int) ((1.0f - oldProgress) * hideDuration);
            } else {
                // A hide already running keeps its start time; only an idle layer restarts the
                // clock.
                if (!active) {
                    startTime = System.currentTimeMillis();
                }
            }
            forward = false;
            active = true;
        }
    }

    /**
     * Returns true while an animation is running
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Renders a frame of the animation.
     */
    public RectF drawFrame(Canvas canvas) {

        float progress = 1f;
        if (active) {
            finished = false;
            if (forward) {
                long time = System.currentTimeMillis() - startTime;
                if (time > showDuration) {
                    this.progress = 1f;
                    active = false;
                    finished = true;
                } else {
                    this.progress = time / showDuration;
                }
                progress = interpolator.getInterpolation(this.progress);

            } else {
                long time = System.currentTimeMillis() - startTime;
                if (time > hideDuration) {
                    this.progress = 1f;
                    done = true;
                    active = false;
                    hidden = true;
                } else {
                    this.progress = time / hideDuration;
                }
                // The value runs from 1 down to 0 while hiding.
                progress = interpolator.getInterpolation(1.0f - this.progress);
            }
        } else {
            // When idle, the value is 1 after a completed push-in, otherwise 0.
            if (!finished) {
                progress = 0f;
            }
        }

        return drawLayer(canvas, progress, active);
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Draws the animation on the canvas. This method should be overridden by
     * subclasses
     *
     * @param canvas The canvas to draw on
     */
    protected abstract RectF drawLayer(Canvas canvas, float value, boolean active);
}
