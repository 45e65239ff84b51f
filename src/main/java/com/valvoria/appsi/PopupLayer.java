/*
 * Hosts popups in a full-screen translucent overlay window that is added through WindowManager as
 * a system alert. openCount tracks how many popups are shown. The first showView attaches the
 * window and shows the dim view, and the hideView that brings the count back to zero hides the dim
 * and detaches the window. closeAll, also run on back, clears every popup at once, tells the
 * dismiss listener and detaches. The attached and dimVisible flags make repeated attach, detach
 * and dim calls harmless.
 */
package com.valvoria.appsi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import unnamed.PopupDismissListener;

public class PopupLayer extends RelativeLayout {
    private boolean attached;
    WindowManager windowManager;
    private View dimView;
    private boolean dimVisible;
    /**
     * Popups shown through showView and not yet hidden. Zero means the window should be detached.
     */
    private int openCount;
    private PopupDismissListener closeListener;
    private SharedPreferences preferences;

    public PopupLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PopupLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupLayer(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dimView = findViewById(R.id.dim_view);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Focus in touch mode lets the layer receive the back key in onKeyUp.
        setFocusableInTouchMode(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    public void closeAll() {
        // remove all views, except the dimview
        openCount = 0;

        // iterate over the views in reverse order because we never want to remove
        // the wrong one!
        for (int i = getChildCount()-1; i >= 0; i--) {
            // Going backwards, each removal only shifts children that have already been visited.
            View child = getChildAt(i);
            if (child != dimView) {
                removeView(child);
            }
        }

        // The listener is told only on a full close; hideView never calls it.
        if (closeListener != null) {
            closeListener.onDismiss();
        }

        hideDim();
        detachFromWindow();
    }

    public void detachFromWindow() {
        // The flag keeps removeView from running for a window that is not currently added.
        if (attached) {
            windowManager.removeView(this);
            attached = false;
        }
    }

    public void attachToWindow() {
        if (!attached) {
            // NOT_TOUCH_MODAL passes touches outside the window on to the windows behind it, while
            // WATCH_OUTSIDE_TOUCH still reports them to this layer as outside events.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            applyHardwareAcceleration(params);
            windowManager.addView(this, params);
            attached = true;
        }
    }

    /**
     * Returns true only when the visibility actually changed; hideDim works the same way in
     * reverse.
     */
    private boolean showDim() {
        boolean change = !dimVisible;
        if (change) {
            dimVisible = true;
            dimView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    private boolean hideDim() {
        boolean change = dimVisible;
        if (change) {
            dimVisible = false;
            dimView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public void showView(View view) {
        if (openCount == 0) {
            attachToWindow();
            showDim();
        }
        openCount++;
        // The view's own params must be RelativeLayout params or null. Null gets full-size params.
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();

        if (layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
        }
        ViewParent parent = view.getParent();
        // A view can have only one parent, so it is first removed from its current one; otherwise
        // addView would throw.
        if (parent != null) {
            ViewGroup parentViewGroup = (ViewGroup) parent;
            parentViewGroup.removeView(view);
        }
        addView(view, layoutParams);
    }

    public void hideView(View view) {
        removeView(view);
        // Each hideView must pair with an earlier showView, or the count falls out of step with
        // the shown views.
        openCount--;
        if (openCount == 0) {
            hideDim();
            detachFromWindow();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void applyHardwareAcceleration(WindowManager.LayoutParams params) {
        // Acceleration is on unless the preference turns it off. It is requested only on API 11 or
        // later, where the flag exists.
        boolean enabled = preferences.getBoolean("pref_enable_hw_acceleration", true);

        if (LauncherApplication.HAS_SDK_11 && enabled) {
            // turn hw acceleration on
            params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
    }

    public void reset() {
        // detachFromWindow runs first because it needs attached to still be true. The counters and
        // flags are then cleared without removing any child views.
        detachFromWindow();
        openCount = 0;
        attached = false;
        dimVisible = false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // back closes the sidebar and all open popups
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("appsi.action_close_sidebar");
            getContext().sendBroadcast(intent);
            closeAll();

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setOnForceCloseListener(PopupDismissListener popupDismissListener) {
        closeListener = popupDismissListener;
    }
}
