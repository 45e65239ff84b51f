/*
 * EditText that puts a clear icon in the right compound-drawable slot and empties the field when
 * the icon is tapped. Each icon is a LevelListDrawable, with level 0 for the disabled image and
 * level 1 for the enabled one. setClearShown sets the level on both the dark and light variants,
 * so switching theme keeps the current state. The view registers itself as its own touch and focus
 * listener, stores the caller's listeners in fields, and forwards to them every event the clear
 * icon does not consume.
 */
package com.valvoria.appsi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import unnamed.ClearButtonWatcher;
import unnamed.ClearTextRunnable;

public class ClearableEditText extends EditText implements View.OnFocusChangeListener, View.OnTouchListener {

    private LevelListDrawable clearDrawable;
    private LevelListDrawable clearDrawableLight;

    private View.OnTouchListener touchListener;
    private OnFocusChangeListener focusListener;

    /**
     * This runnable is posted with a 20 ms delay when the icon is tapped.
     */
    Runnable clearRunnable = new ClearTextRunnable(this);

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Both images are bounded at their intrinsic size and mapped to exactly levels 0 and 1.
     */
    private LevelListDrawable createLevelDrawable(Resources resources, int enabled, int disabled) {
        Drawable clearIconEnabled = resources.getDrawable(enabled);
        clearIconEnabled.setBounds(0, 0, clearIconEnabled.getIntrinsicWidth(), clearIconEnabled.getIntrinsicHeight());

        Drawable clearIconDisabled = resources.getDrawable(disabled);
        clearIconDisabled.setBounds(0, 0, clearIconDisabled.getIntrinsicWidth(), clearIconDisabled.getIntrinsicHeight());

        LevelListDrawable drawable = new LevelListDrawable();
        drawable.addLevel(0, 0, clearIconDisabled);
        drawable.addLevel(1, 1, clearIconEnabled);
        return drawable;
    }

    public void setUseLightTheme(boolean lightTheme) {
        // Slots 0 to 3 are left, top, right and bottom; only the right slot is swapped.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], lightTheme ? clearDrawableLight : clearDrawable, drawables[3]);
    }

    private void init() {
        Resources resources = getResources();
        clearDrawable = createLevelDrawable(resources, R.drawable.ic_clear_enabled, R.drawable.ic_clear_disabled);
        clearDrawableLight = createLevelDrawable(resources, R.drawable.ic_clear_enabled_light, R.drawable.ic_clear_disabled_light);

        Drawable[] drawables = getCompoundDrawables();
        if (drawables[2] != clearDrawable) {
            // Any right drawable set in XML is replaced by the dark clear icon.
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], clearDrawable, drawables[3]);
        }
        setClearShown(false);

        // The calls go to super because the overrides below only store a listener and never
        // register it.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new ClearButtonWatcher(this));
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        // The listener is kept rather than registered, and onTouch forwards to it.
        touchListener = onTouchListener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed;

        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A tap counts as hitting the icon when x lies past width minus right padding
                // minus icon width. For example, width 400, padding 16 and icon 48 give x > 336.
                boolean tappedX = event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth());
                if (tappedX) {
                    getHandler().postDelayed(clearRunnable, 20);
                    consumed = true;
                    // Cancelling the long press stops this gesture from also starting a long-press
                    // action after the clear.
                    cancelLongPress();
                } else {
                    consumed = (touchListener != null) && touchListener.onTouch(v, event);
                }
            } else {
                consumed = (touchListener != null) && touchListener.onTouch(v, event);
            }
        } else {
            consumed = (touchListener != null) && touchListener.onTouch(v, event);
        }

        return consumed;
    }

    public boolean hasText(CharSequence s) {
        return s != null && s.length() > 0;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The icon is enabled only while the field has focus and is not empty.
            setClearShown(hasText(getText()));
        } else {
            setClearShown(false);
        }

        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    public void setClearShown(boolean shown) {
        clearDrawable.setLevel(shown ? 1 : 0);
        clearDrawableLight.setLevel(shown ? 1 : 0);
    }

}
