/*
 * Draws one panel thumbnail whose scale, brightness and saturation follow the animation value,
 * with a 100 ms fade-in each time a bitmap is set. setBitmap wraps the bitmap in a clamped shader.
 * Hardware-accelerated canvases fill a rounded rect with that shader; software canvases fill a
 * plain rect, or draw the raw bitmap with highlightPaint when highlighted. setSize and setPosition
 * give the box the icon is centred in, and that box is returned for redraw while the layer
 * animates or fades.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

class ThumbnailLayer extends AnimatedLayer {

    /**
     * The bitmap's own bounds, in bitmap coordinates. The shader fills this rect.
     */
    private final RectF bitmapBounds = new RectF();
    private final Paint paint = new Paint();
    private long fadeStart;
    private int width;
    private int height;
    private int left;
    private int top;
    private BitmapShader shader;
    /**
     * The bitmap for the icon
     */
    Bitmap bitmap;

    /**
     * The key used to match a loaded bitmap to this layer.
     */
    String sourceKey;

    /**
     * The corner radius for the bitmap.
     */
    private int cornerRadius;

    /**
     * The paint used for a highlighted icon when the canvas is not hardware
     * accelerated.
     */
    private Paint highlightPaint;

    private boolean highlighted;
    private ColorMatrixColorFilter highlightFilter;
    /**
     * We allocate the bounds only once and reuse them. We still need to set the coordinates.
     */
    private RectF drawBounds = new RectF();
    /**
     * Set to true when the colorfilters that reduce the saturation have been initialized.
     */
    private boolean filtersReady;

    /**
     * The filters used to reduce the saturation
     */
    private ColorMatrixColorFilter[] saturationFilters = new ColorMatrixColorFilter[20];

    private int[] offset = new int[2];

    public void setSource(Bitmap source, int cornerRadius, String sourceKey) {
        this.bitmap = source;
        this.sourceKey = sourceKey;

        // Only an eighth of the given radius is kept, e.g. 64 gives 8.
        this.cornerRadius = cornerRadius / 8;

        if (this.bitmap != null) {
            setBitmap(source);
        } else {
            shader = null;
            paint.setShader(null);
        }
    }

    public void setBitmap(Bitmap source) {
        // Restarts the 100 ms fade-in used by getFadeInAlpha.
        fadeStart = System.currentTimeMillis();

        this.bitmap = source;
        shader = source == null ? null
                : new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        bitmapBounds.set(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
    }

    public void setPosition(int left, int top) {
        this.left = left;
        this.top = top;
    }

    public void setOffset(int offsetX, int offsetY) {
        offset[0] = offsetX;
        offset[1] = offsetY;
    }

    /**
     * Builds all 20 filters on first use. Index 0 has saturation 0.4 and index 19 has 0.4 + 0.6 ×
     * 19/20 = 0.97. Any index outside 0..19 is clamped into that range.
     */
    private ColorMatrixColorFilter getSaturationFilter(int index) {
        if (!filtersReady) {
            int length = saturationFilters.length;
            ColorMatrix matrix = new ColorMatrix();

            for (int i = 0; i < length; i++) {
                float sat = (1f / length) * i;
                matrix.setSaturation(sat * 0.6f + 0.4f);
                saturationFilters[i] = new ColorMatrixColorFilter(matrix);
            }
            filtersReady = true;
        }
        if (index < 0) {
            index = 0;
        }
        if (index >= saturationFilters.length) {
            index = saturationFilters.length - 1;
        }

        return saturationFilters[index];
    }

    @Override
    protected RectF drawLayer(Canvas canvas, float value, boolean active) {

        float alpha = getFadeInAlpha();
        // While fading in, the layer reports itself active, so its area keeps being redrawn until
        // the fade ends.
        if (alpha != 1.0f) {
            active = true;
        }

        Paint paint = this.paint;

        // On a software canvas a highlighted layer switches to the caller's highlightPaint, and
        // the alpha and flags set below change that paint in place.
        if (highlighted && !SdkFlags.isHardwareAccelerated(canvas)) {
            paint = highlightPaint;
        }
        // Colour filters are applied only on hardware canvases.
        if (SdkFlags.isHardwareAccelerated(canvas)) {
            if (highlighted) {
                if (highlightFilter == null) {
                    highlightFilter = new ColorMatrixColorFilter(new float[]{
                            1.0f, .5f, .5f, 0, 0,
                            0, .5f, 0, 0, 0,
                            0, 0, .5f, 0, 0,
                            0, 0, 0, 1.0f, 0
                    });
                }
                paint.setColorFilter(highlightFilter);
            } else {
                // we will reduce the saturation when the icon is inactive
                // scale 0 - 1 to 0.4 - 1
                float v = (0.4f + (0.6f * value));
                // For example, value 0.5 gives v = 0.7, index 14 and saturation 0.82. Value 1
                // gives index 20, which is clamped to 19.
                paint.setColorFilter(getSaturationFilter((int) (v * saturationFilters.length)));
            }

        }

        // With the fade done, value 0 gives alpha 191 and value 1 gives 255.
        paint.setAlpha((int) (alpha *
                (.75f + value / 4f) // less bright to begin with the icons come back
                * 255f));
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        // The returned redraw area is the layout box, not the scaled bitmap.
        drawBounds.set(left, top, left + width, top + height);

        if (bitmap != null) {
            canvas.save();
            canvas.translate(left, top);
            // Moves to the box centre, scales there, then shifts back by half the bitmap, so the
            // bitmap is centred in the box and scaled about its own centre.
            canvas.translate(width / 2, height / 2);

            // scale the icons between 1.3 and 2.0
            float scale = 1.3f + (0.7f * value);
            canvas.scale(scale, scale);
            canvas.translate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
            if (SdkFlags.isHardwareAccelerated(canvas)) {
                // Filling a rounded rect with the clamped shader shows the bitmap with corners
                // rounded by cornerRadius.
                canvas.drawRoundRect(bitmapBounds, cornerRadius, cornerRadius,
                        paint);
            } else {
                if (highlighted) {
                    canvas.drawBitmap(this.bitmap, 0, 0, paint);
                } else {
                    // Filling the plain rect with the shader draws the bitmap with square corners.
                    canvas.drawRect(bitmapBounds, paint);
                }
            }
            canvas.restore();
        }

        if (active) {
            return drawBounds;
        }

        return null;
    }

    private float getFadeInAlpha() {
        // Eases alpha from 0 to 1 over the 100 ms after fadeStart; for example, 50 ms gives 0.5
        // under the accelerate-decelerate curve.
        long animationTime = System.currentTimeMillis() - fadeStart;
        if (animationTime > 100) {
            return 1.0f;
        }

        float time = animationTime / 100f;
        return interpolator.getInterpolation(time);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setHighlight(boolean highlighted, Paint highlightPaint) {
        // The paint is used only on software canvases while highlighted.
        this.highlighted = highlighted;
        this.highlightPaint = highlightPaint;
    }


}
