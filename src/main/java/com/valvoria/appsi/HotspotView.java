/*
 * A checkable list row that binds a hotspot's title, dataset summary and icon, and tags its
 * gestures button with that hotspot. The checked flag is turned into drawable states:
 * state_checked is added only when checked, and the show-divider state is added every time, so
 * background selectors can react to both. Child views are looked up once in onFinishInflate, so
 * bind, setText and setDrawableLeft expect an inflated layout.
 */
package com.valvoria.appsi;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.Hotspot;
import unnamed.ThemeColors;

/**
 * A checkable list row that shows a hotspot's title, dataset summary and icon.
 */
public class HotspotView extends LinearLayout implements Checkable {
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    /**
     * Merged into the drawable state of every row, whether it is checked or not.
     */
    private static final int[] SHOW_DIVIDER_STATE_SET = {
            R.attr.state_show_divider
    };

    public HotspotView(Context context) {
        super(context);
    }

    public HotspotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HotspotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    boolean checked;

    private TextView titleView, summaryView;
    private ImageView iconView;
    private View gesturesButton;

    private Hotspot hotspot;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.text);
        summaryView = (TextView) findViewById(R.id.summary);
        iconView = (ImageView) findViewById(R.id.image);
        // The theme color filter tints every icon later set through bind.
        iconView.setColorFilter(ThemeColors.colorFilter);
        gesturesButton = findViewById(R.id.gestures_button);
    }

    public void bind(Hotspot hotspot, String title, String dataset, Bitmap icon) {
        this.hotspot = hotspot;
        titleView.setText(title);

        iconView.setImageBitmap(icon);
        summaryView.setText(dataset);
        // The tag lets whatever handles the gestures button recover the hotspot of this row.
        gesturesButton.setTag(hotspot);

    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is refreshed only on a real change.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // add 2 because there are 2 additional states we need
        int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        mergeDrawableStates(drawableState, SHOW_DIVIDER_STATE_SET);
        return drawableState;
    }

    /**
     * Indicates if the hotspot item is checked.
     *
     * @return True if the item is checked, false otherwise.
     */
    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Unlike setChecked, toggle refreshes every time, because the value always flips.
        checked = !checked;
        refreshDrawableState();
    }

    public void setText(CharSequence text) {
        titleView.setText(text);
    }

    public void setDrawableLeft(Drawable drawable) {
        // The drawable goes to the left of the title, sized to its intrinsic bounds.
        titleView
                .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
