/*
 * Draws one tinted circular dot with an icon centred in it, fading its opacity with the inherited
 * animation value. On each frame drawLayer picks the colour and passes drawing and hit testing to
 * SectionDragView.drawDot, using the view's shared hitRect and hover point. It then starts the
 * fade when the hover point enters the dot and reverses it when the point leaves an unhighlighted
 * dot. Icon, size, tint and position are read on every frame, so changes to them show on the next
 * draw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws a circle with an icon inside
 */
class CircleIconLayer extends AnimatedLayer {

    private final Paint paint = new Paint();
    private int tint;
    private boolean highlighted;
    private int size;
    private Bitmap icon;
    private int left;
    private int top;
    private boolean inside;

    /**
     * Reusable rectangle for positioning and hit testing
     */
    private final RectF bounds = new RectF();
    final SectionDragView dragView;

    CircleIconLayer(SectionDragView dragView) {
        this.dragView = dragView;
    }

    public void setIcon(Bitmap bitmap, int size) {
        icon = bitmap;
        this.size = size;
    }

    /**
     * When highlighted is true the icon will be at full opacity
     */
    public void setHighlighted(boolean highlighted) {
        // Only a change from highlighted to not highlighted reverses the fade. Becoming
        // highlighted starts nothing here; the hover check in drawLayer does that.
        if (this.highlighted && !highlighted) {
            reverse();
        }
        this.highlighted = highlighted;
    }

    public boolean isInside() {
        return inside;
    }

    public void setTint(int color) {
        tint = color;
    }

    public void setPosition(int left, int top) {
        this.left = left;
        this.top = top;
    }

    @Override
    protected RectF drawLayer(Canvas canvas, float progress, boolean active) {

        int col;
        if (highlighted) {
            col = tint;
        } else {
            // An unhighlighted dot takes its alpha from the animation value, e.g. 0.5 gives alpha
            // 127.
            col = Color.argb((int) (255 * progress), Color.red(tint), Color.green(tint),
                    Color.blue(tint));
        }

        boolean oldInside = inside;

        bounds.set(left, top, left + size, top + size);

        inside = SectionDragView.drawDot(dragView.getContext(), canvas, icon, left, top, col, size,
                dragView.hitRect, dragView.hoverX, dragView.hoverY, paint);
        if (inside != oldInside) {
            if (oldInside && !highlighted) {
                reverse();
            } else {
                start();
            }
        }
        if (active) {
            return bounds;
        }

        return null;
    }
}
