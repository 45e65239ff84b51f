/*
 * Full-screen, non-touchable system-alert window that holds a hint arrow sliding horizontally
 * toward the middle of the screen, repeating every second. show adds this view to the window
 * manager and hide removes it, and shown stops the view from being added twice. onFinishInflate
 * must run before show, because it sets prefs, arrow and windowManager.
 */
package com.valvoria.appsi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.SdkFlags;

public class ArrowOverlay extends RelativeLayout {

    ImageView arrow;

    Animation animation;

    boolean shown;

    WindowManager windowManager;

    SharedPreferences prefs;

    public ArrowOverlay(Context context) {
        super(context);
    }

    public ArrowOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrowOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        arrow = (ImageView) findViewById(R.id.hint_arrow);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public void show(float yPos, boolean left) {
        // A second call while the arrow is shown is ignored, so changing the position or direction
        // needs hide first.
        if (shown) return;
        arrow.setImageResource(left ? R.drawable.hint_arrow : R.drawable.hint_arrow_right);

        // With FLAG_NOT_TOUCHABLE, touches pass through to the windows below. TYPE_SYSTEM_ALERT
        // needs the SYSTEM_ALERT_WINDOW permission.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);

        applyHardwareAcceleration(layoutParams);

        arrow.clearAnimation();
        windowManager.addView(this, layoutParams);
        shown = true;

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The arrow width is 170 dp converted to pixels, for example 340 px at density 2.
        int size = (int) (170 * getResources().getDisplayMetrics().density);

        int fromXDelta;
        int toXDelta;

        // Example with screenWidth 1080 and size 340: the left arrow moves from 0 to 540, and the
        // right arrow moves from 740 to 200.
        if (left) {
            fromXDelta = 0;
            toXDelta = screenWidth/2;
        } else {
            fromXDelta = screenWidth-size;
            toXDelta = screenWidth/2-size;
        }

        // The Y value is a fraction of the parent's height, and start and end are the same, so the
        // arrow moves only horizontally.
        animation = new TranslateAnimation(Animation.ABSOLUTE, fromXDelta, Animation.ABSOLUTE, toXDelta,
                Animation.RELATIVE_TO_PARENT, yPos, Animation.RELATIVE_TO_PARENT, yPos);

        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        arrow.startAnimation(animation);
    }

    public void hide() {
        // Call this only after show, because removeView expects the view to be attached.
        shown = false;
        windowManager.removeView(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void applyHardwareAcceleration(WindowManager.LayoutParams params) {

        // The preference defaults to true, so the flag is added on Honeycomb and later unless the
        // user turned it off.
        boolean hardwareAccelerationEnabled = prefs.getBoolean("pref_enable_hw_acceleration", true);
        if (SdkFlags.hasHoneycomb && hardwareAccelerationEnabled) {
            params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
    }

}
