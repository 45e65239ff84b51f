/*
 * Animated dot on a swype layout. Each frame fades its color by the animation progress and the
 * item alpha, and lets SwypeLayout.drawDot draw it and report whether it is active. When that
 * report changes, it starts or reverses its own animation.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.valvoria.appsi.swyper.SwypeLayout;

/**
 * Animated dot drawn on the swype layout.
 */
public class SwypeDot extends TimedAnimation {

    int x;
    int y;
    final SwypeLayout swypeLayout;
    private final Paint paint;
    private Bitmap icon;
    private int size;
    boolean active;
    final RectF bounds = new RectF();
    int color;

    public SwypeDot(SwypeLayout layout) {
        super();
        this.swypeLayout = layout;
        this.paint = new Paint();

    }

    /**
     * Sets the icon and size for this item on screen.
     */
    public void setIconAndSize(Bitmap icon, int size) {
        this.icon = icon;
        this.size = size;
    }

    public boolean isActive() {
        return active;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    protected RectF drawFrame(Canvas canvas, float progress, boolean active, float itemAlpha) {
        // Progress 0.5 with itemAlpha 1 gives alpha 127, which replaces the alpha of the stored
        // color.
        int alpha = (int) (255 * progress * itemAlpha);

        int color = Color.argb(
                alpha,
                Color.red(this.color),
                Color.green(this.color),
                Color.blue(this.color));

        boolean wasActive = this.active;
        Context context = swypeLayout.getContext();
        this.active = SwypeLayout.drawDot(context, canvas, icon, x, y, color, size, swypeLayout.bounds, swypeLayout.spinnerX, swypeLayout.spinnerY, paint, itemAlpha);
        // A dot that turns active starts the forward animation and one that stops being active
        // reverses it; either takes effect from the next draw.
        if (this.active != wasActive) {
            if (wasActive) reverse();
            else start();
        }
        RectF result = null;
        // This active is the parameter, true while the animation runs, not the field; only then is
        // the size-by-size square at x, y reported as changed.
        if (active) {
            bounds.set(x, y, x + size, y + size);
            result = bounds;
        }
        return result;
    }
}
