/*
 * A plain View that only forwards the three standard View constructors, so layouts can inflate it
 * with attributes and style.
 */
package com.valvoria.appsi.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PagerOverlay extends View {
    public PagerOverlay(Context context) {
        super(context);
    }

    public PagerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
