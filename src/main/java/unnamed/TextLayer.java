package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * Draws white text with a black shadow whose alpha follows the animation value. setText must be
 * called before drawing, because a null text throws.
 */
class TextLayer extends AnimatedLayer {

    /**
     * The paint used to draw the text
     */
    private final Paint paint;
    private final Paint measurePaint = new Paint();
    /**
     * To avoid allocating a local variable every time, we keep one here
     */
    private Rect textBounds = new Rect();
    /**
     * A string containing the text being drawn and animated
     */
    private String text;
    /**
     * The vertical position of the text
     */
    private int textY;
    private int textX;
    /**
     * The bounds of the text. Will be very small when the layer is not active
     * and max size when it is active.
     */
    private final RectF bounds;
    /**
     * The maximum width available for the text
     */
    private int maxWidth;

    private final DisplayMetrics metrics;

    /**
     * Constructor
     */
    public TextLayer(DisplayMetrics metrics) {

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setShader(null);
        paint.setShadowLayer(6, 0, 0, Color.BLACK);
        paint.setStrokeWidth(1.0f);
        this.metrics = metrics;
        bounds = new RectF();
    }

    public void setTextSize(float textSize) {

        paint.setTextSize(textSize);

        measurePaint.setTextSize(textSize);

    }

    public void reset() {
    }

    /**
     * Sets the text
     *
     * @param text the new text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Only the width and top are kept.
     */
    public void setLayout(int left, int top, int width, int height) {
        maxWidth = width;
        textY = top;
    }

    public void setTextX(int textX) {
        this.textX = textX;
    }

    /**
     * Checks if the string fits within maximum width (minus a 16dp margin) when
     * rendered in the specified text size
     *
     * @param textSize the text size to check
     * @return TRUE if the text fits
     */
    private boolean fitsWithin(String text, float textSize, int maxWidth, RectF bounds) {
        // Also overwrites bounds with the measured text size. With density 2 and maxWidth 300,
        // text fits up to 268 px.
        measurePaint.setTextSize(textSize);
        measurePaint.setAntiAlias(true);

        textBounds.left = 0;
        textBounds.top = 0;
        measurePaint.getTextBounds(text, 0, text.length(), textBounds);

        bounds.set(textBounds);
        float w = maxWidth - 16 * metrics.density;
        return !(bounds.width() > w);
    }

    /**
     * Implements renderer's {@link AnimatedLayer#drawLayer(Canvas, float, boolean)}
     */
    @Override
    public RectF drawLayer(Canvas canvas, float value, boolean active) {
        // Called to fill bounds with the text size; the result is not used. The bounds are then
        // moved to the drawing position.
        fitsWithin(this.text, paint.getTextSize(), maxWidth, bounds);
        paint.setColor(Color.WHITE);
        paint.setAlpha((int) (255 * value));
        bounds.left = textX;
        bounds.top = textY;
        bounds.right += bounds.left;
        bounds.bottom += bounds.top;
        // ascent is negative, so the box grows upward to cover glyphs above the baseline.
        bounds.top += paint.ascent();
        canvas.drawText(text, textX, textY, paint);

        if (active) {
            return bounds;
        }

        return null;
    }

}
