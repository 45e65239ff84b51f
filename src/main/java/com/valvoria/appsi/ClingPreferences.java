/*
 * Tutorial overlay that starts a hand animation 350 ms after inflation. onFinishInflate creates
 * the Handler, builds the 800 ms hand slide and a 20 ms return slide, then posts
 * startAnimationRunnable. The return slide is only passed to the animation listener together with
 * this view. markSeen asks AppsiIntents to flash the hotspots.
 */
package com.valvoria.appsi;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.AppsiIntents;
import unnamed.ClingAnimationListener;
import unnamed.ClingClickListener;
import unnamed.ClingStartAnimationRunnable;

public class ClingPreferences extends RelativeLayout {

    public Handler handler;

    public Animation handAnimation;

    public ImageView hand;

    public int handReplays;

    public ClingPreferences(Context context) {
        super(context);
    }

    public ClingPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClingPreferences(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The Handler is bound to the inflating thread's looper, so the posted runnable runs on
        // that thread.
        handler = new Handler();
        setupAnimations();
        handler.postDelayed(startAnimationRunnable, 350);
    }

    void setupAnimations() {
        hand = (ImageView) findViewById(R.id.hand);
        setOnClickListener(new ClingClickListener(this));

        float density = getResources().getDisplayMetrics().density;

        // X moves from 0, relative to the parent, to an absolute 120 dp, which is 240 px at
        // density 2. Y stays at 0.
        handAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.ABSOLUTE, 120*density, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

        // This is the reverse move. It is never started here, only handed to the listener.
        Animation r2l = new TranslateAnimation(Animation.ABSOLUTE, 120*density, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

        r2l.setDuration(20);

        handAnimation.setDuration(800);
        handAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // fillAfter keeps the hand at its end position once the 800 ms slide finishes.
        handAnimation.setFillAfter(true);
        handAnimation.setFillEnabled(true);

        handAnimation.setAnimationListener(new ClingAnimationListener(this, r2l));
    }

    public void markSeen() {
        AppsiIntents.flashHotspots(getContext());
    }

    /**
     * The field is set during construction, before onFinishInflate posts it.
     */
    public Runnable startAnimationRunnable = new ClingStartAnimationRunnable(this);
}
