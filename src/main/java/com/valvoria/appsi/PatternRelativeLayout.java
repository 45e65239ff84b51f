package com.valvoria.appsi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import unnamed.PatternBitmapTask;

/**
 * A RelativeLayout that shows the pattern bitmap built for its size as its background.
 */
public class PatternRelativeLayout extends RelativeLayout {

    public Bitmap patternBitmap;

    public PatternRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        new PatternBitmapTask(this, new WeakReference<Context>(getContext()), w, h).executeTask();
    }

    /**
     * Without a bitmap the layout keeps its background.
     */
    @SuppressWarnings("deprecation")
    public static void applyPattern(PatternRelativeLayout layout) {
        if (layout.patternBitmap != null) {
            layout.setBackgroundDrawable(new BitmapDrawable(layout.getResources(), layout.patternBitmap));
        }
    }
}
