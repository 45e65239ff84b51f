package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

/**
 * A span that draws its text at a reduced size within a maximum width,
 * ellipsizing it to fit on a single line.
 */
@SuppressWarnings("ConstantConditions")
public class ShrinkingTextSpan extends ReplacementSpan {
    final int maxWidth;
    private Layout layout;
    private float textScale;

    /**
     * Creates a new {@link ShrinkingTextSpan} with the specified width.
     *
     * @param width the maximum width in pixels, or 0 for no limit
     * @param textScale the factor the text size is divided by
     */
    public ShrinkingTextSpan(int width, float textScale) {
        this.maxWidth = width;
        this.textScale = textScale;
    }

    @Override
    public void draw(Canvas canvas, CharSequence wholeText, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // A maxWidth of 0 means no width limit.
        int width = maxWidth == 0 ? Integer.MAX_VALUE : maxWidth;
        // A copy that can always drop this span, whatever kind of text the layout passes.
        CharSequence text = new SpannableStringBuilder(wholeText, start, end);

        TextPaint tp;
        if (paint instanceof TextPaint) {
            // A TextPaint argument is changed in place by the size change below.
            tp = (TextPaint) paint;
        } else {
            tp = new TextPaint(paint);
        }

        // shrink the text
        tp.setTextSize(tp.getTextSize() / textScale);

        // remove this span from the text before laying it out
        if (text instanceof Spannable) {
            ((Spannable)text).removeSpan(this);
        }

        // The span was removed first so this copy does not carry it into the layout, which would
        // otherwise call back into this span.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        int ssbLength;

        // The layout is built on the first draw only and reused afterwards, so later text or paint
        // changes are not picked up.
        if (layout == null) {
            int layoutWidth = Math.max(0, width);
            layout = new StaticLayout(ssb, 0, ssb.length(), tp, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false, TextUtils.TruncateAt.END, layoutWidth);

            ssbLength = text.length();
            // Drop one character at a time and end with an ellipsis until one line remains:
            // "abcdef" becomes "abcde…", then "abcd…".
            while (layout.getLineCount() > 1) {
                ssbLength--;
                ssb.clear();
                ssb.clearSpans();
                ssb.append(text);

                ssb.replace(ssbLength, text.length(), "\u2026");
                layout = new StaticLayout(ssb, 0, ssb.length(), tp, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false, TextUtils.TruncateAt.END, layoutWidth);
            }
        }

        canvas.save();
        canvas.translate(x, top);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Width of the text at the given paint, capped at maxWidth unless that is 0.
        int size = Math.round(paint.measureText(text, start, end));
        return maxWidth == 0 ? size : Math.min(size, maxWidth);
    }

    /**
     * Measure and draw state halve the size again: size 30 with textScale 1.5 becomes 10.
     */
    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTextSize(tp.getTextSize() / textScale / 2);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        tp.setTextSize(tp.getTextSize() / textScale / 2);
    }
}
