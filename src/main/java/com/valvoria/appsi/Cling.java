/*
 * One-time hint overlay. It inflates the layout named by clingLayout unless the boolean preference
 * named by clingPrefKey is already true. When the clingTarget view is clicked, it sets that
 * preference and fades out. In edit mode it only inflates the layout and reads no preferences.
 * With hideOnStart the cling starts hidden, and showIfNeeded makes it visible if it has not been
 * dismissed.
 */
package com.valvoria.appsi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import unnamed.SdkFlags;

public class Cling extends FrameLayout implements View.OnClickListener, Animation.AnimationListener {

    private int layoutRes;
    private String prefKey;
    private SharedPreferences prefs;
    private int targetId;
    private boolean hideOnStart;

    public Cling(Context context) {
        // This constructor reads no attributes, so layoutRes, prefKey and prefs stay unset.
        super(context);
    }

    public Cling(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public Cling(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Layout editors report edit mode. In that case this branch skips SharedPreferences and
        // click wiring.
        if (!isInEditMode()) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Cling, 0, 0);
            layoutRes = ta.getResourceId(R.styleable.Cling_clingLayout, 0);
            prefKey = ta.getString(R.styleable.Cling_clingPrefKey);
            targetId = ta.getResourceId(R.styleable.Cling_clingTarget, 0);
            hideOnStart = ta.getBoolean(R.styleable.Cling_hideOnStart, false);
            ta.recycle();
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // A cling that was already dismissed goes GONE without inflating anything.
            if (prefs.getBoolean(prefKey, false)) {
                setVisibility(View.GONE);
            } else {
                // With attachToRoot true, inflate returns the root, so child is this Cling itself.
                // hideOnStart therefore hides the whole cling until showIfNeeded makes it visible.
                View child = LayoutInflater.from(context).inflate(layoutRes, this, true);
                // A target id of 0 means no view dismisses the cling.
                if (targetId != 0) {
                    child.findViewById(targetId).setOnClickListener(this);
                }
                if (hideOnStart) {
                    child.setVisibility(View.GONE);
                }
            }
        } else {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Cling, 0, 0);
            layoutRes = ta.getResourceId(R.styleable.Cling_clingLayout, 0);
            hideOnStart = ta.getBoolean(R.styleable.Cling_hideOnStart, false);
            View child = LayoutInflater.from(context).inflate(layoutRes, this, true);
            if (hideOnStart) {
                child.setVisibility(View.GONE);
            }
            ta.recycle();
        }
    }

    /**
     * Shows this cling unless it has been dismissed before.
     */
    public void showIfNeeded() {
        if (!prefs.getBoolean(prefKey, false)) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefKey, true);

        // apply writes asynchronously on Gingerbread and later; older versions fall back to the
        // synchronous commit.
        if (SdkFlags.hasGingerbread) {
            editor.apply();
        } else {
            editor.commit();
        }

        // The fade lasts 350 ms. onAnimationEnd then sets GONE, because without fillAfter the view
        // would snap back to full opacity.
        Animation anim = new AlphaAnimation(1, 0);
        anim.setDuration(350);
        anim.setAnimationListener(this);
        startAnimation(anim);

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
