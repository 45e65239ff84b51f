/*
 * A horizontal bar of contextual actions that slides in over other content. updateItems lays out
 * as many action icons as the current width allows, puts the rest in an overflow menu, and
 * animates the bar in or adjusts it when already visible. Icon views are reused across updates and
 * cross-faded when the action at a position changes. Icon taps and overflow choices go to the
 * ContextualActionListener from the last non-empty update, and the checkmark or an overflow choice
 * dismisses the bar. onFinishInflate must run before updateItems or setSelector, since both use
 * the child views it looks up.
 */
package com.valvoria.appsi;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.ContextualActionListener;
import unnamed.OverlayFadeOutListener;
import unnamed.ContextualItem;
import unnamed.OverflowMenu;
import unnamed.SelectionListener;

public class ActionModeOverlay extends LinearLayout implements View.OnClickListener,
        SelectionListener {
    /**
     * Replaced on each non-empty updateItems call and stays null until the first one.
     */
    private ContextualActionListener listener;
    private ImageView checkmark;
    private TextView title;
    private LinearLayout actionIcons;
    private ImageView overflowButton;
    private OverflowMenu overflowController;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRightEdge;
    private Animation slideOutRight;
    private Animation slideInRightDip;
    private Animation slideInLeftDip;
    private Animation fadeOut;
    /**
     * Whether the overflow button was last made visible; updateItems compares it with the new need
     * to choose which animation to run.
     */
    public boolean overflowShown = true;

    /**
     * Static accessor so code outside the class can reach the private overflow button.
     */
    public static ImageView getOverflowButton(ActionModeOverlay actionModeOverlay) {
        return actionModeOverlay.overflowButton;
    }

    public ActionModeOverlay(Context context) {
        super(context);
        init(context);
    }

    /**
     * Applies one background resource to the checkmark, the overflow button and the overflow menu;
     * icon views pick it up the next time layoutItems runs.
     */
    public void setSelector(int selector) {
        this.selector = selector;
        checkmark.setBackgroundResource(selector);
        overflowButton.setBackgroundResource(selector);
        overflowController.setSelector(selector);
    }

    /**
     * Stays 0 until setSelector is called.
     */
    int selector;

    public ActionModeOverlay(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ActionModeOverlay(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Width cut-offs in pixels, converted from dp in init, that decide how many icons fit: below
     * 220dp one, then two, three, four, and five from 600dp up.
     */
    int thresholdSmall;
    int thresholdMedium;
    int thresholdLarge;
    int thresholdXLarge;

    private void init(Context context) {
        // At density 2.0, for example, thresholdSmall is 440 px and thresholdXLarge is 1200 px.
        float density = context.getResources().getDisplayMetrics().density;
        thresholdSmall = (int) (220 * density);
        thresholdMedium = (int) (360 * density);
        thresholdLarge = (int) (500 * density);
        thresholdXLarge = (int) (600 * density);

        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        // A from-X of -1 relative to the parent starts one full parent width to the left, so the
        // checkmark enters from beyond the left edge.
        slideInLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);

        slideOutLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, -1f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);

        // The dip variants move by a fixed 40dp, 80 px at density 2.0, rather than a fraction of
        // the parent, giving a small nudge to the icon row when only the overflow button appears
        // or disappears.
        slideInRightDip = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 40 * density,
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f);

        slideInLeftDip = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, -(40 * density),
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f);

        // Holds the same 40dp offset as slideInRightDip.
        slideInRightEdge = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, (40 * density),
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f);

        slideOutRight = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, (40 * density),
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f);

        // Fades the whole overlay out; its callbacks go to an OverlayFadeOutListener built with
        // this overlay.
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setAnimationListener(new OverlayFadeOutListener(this));
        fadeOut.setDuration(150);

        // All animations share a 150 ms duration and one decelerate interpolator.
        slideInLeft.setDuration(150);
        slideOutLeft.setDuration(150);
        slideInRightEdge.setDuration(150);
        slideOutRight.setDuration(150);
        slideInRightDip.setDuration(150);
        slideInLeftDip.setDuration(150);

        fadeOut.setInterpolator(interpolator);
        slideInLeft.setInterpolator(interpolator);
        slideOutLeft.setInterpolator(interpolator);
        slideInRightEdge.setInterpolator(interpolator);
        slideOutRight.setInterpolator(interpolator);
        slideInRightDip.setInterpolator(interpolator);
        slideInLeftDip.setInterpolator(interpolator);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkmark = (ImageView) findViewById(R.id.checkmark);
        title = (TextView) findViewById(R.id.title);
        actionIcons = (LinearLayout) findViewById(R.id.action_icons);
        overflowButton = (ImageView) findViewById(R.id.sidebar_overflow);
        // In the layout editor no OverflowMenu is created, so overflowController stays null there
        // and code that uses it must not run in edit mode.
        if (!isInEditMode()) {
            overflowController = new OverflowMenu(overflowButton, this);
        }

        // Only the checkmark gets a listener here; icon views get theirs when created in
        // layoutItems.
        checkmark.setOnClickListener(this);
    }

    public void updateItems(List<ContextualItem> items,
            ContextualActionListener listener) {

        // An empty list dismisses before the listener is replaced, so the previous listener
        // receives the dismissal callback.
        if (items.isEmpty()) {
            dismiss();
            return;
        }

        this.listener = listener;

        // Read before layoutItems and before setVisibility below, since both the cross-fade choice
        // and the animation branch depend on the old state.
        boolean alreadyShowing = getVisibility() == VISIBLE;

        // the overflow is needed when not all items fit in the bar
        boolean wouldNeedOverflow = !layoutItems(items, alreadyShowing);

        if (!alreadyShowing) {
            setVisibility(VISIBLE);
            // if the overflow button is not needed it is hidden
            // right away while its slide-out animation runs
            if (!wouldNeedOverflow) {
                overflowButton.setVisibility(View.GONE);
                overflowButton.startAnimation(slideOutRight);
            } else {
                overflowButton.setVisibility(View.VISIBLE);
            }

            this.overflowShown = wouldNeedOverflow;
            // if the action bar was not showing, then run the
            // slide-in animations
            checkmark.startAnimation(slideInLeft);
            title.startAnimation(slideInRightEdge);
            actionIcons.startAnimation(slideInRightEdge);

        } else {
            // the bar was already showing, depending on whether or not
            // the overflow is needed now, make it visible or hide it
            // by doing so, offset one of the animations to indicate
            // there is change.
            if (!this.overflowShown && wouldNeedOverflow) {
                overflowButton.setVisibility(View.VISIBLE);
                overflowButton.startAnimation(slideInRightEdge);
                actionIcons.startAnimation(slideInRightDip);
                // use the reverse offset
            } else if (this.overflowShown && !wouldNeedOverflow) {
                overflowButton.setVisibility(View.GONE);
                overflowButton.startAnimation(slideOutRight);
                actionIcons.startAnimation(slideInLeftDip);
            }

            this.overflowShown = wouldNeedOverflow;
        }
    }

    /**
     * Acts only while the overlay is VISIBLE; the listener is told first, then the checkmark
     * slides out left while the whole overlay fades over 150 ms.
     */
    public void dismiss() {
        if (getVisibility() == VISIBLE) {
            if (listener != null) {
                listener.onContextualActionsDismissed();
            }
            checkmark.startAnimation(slideOutLeft);
            startAnimation(fadeOut);
        }
    }

    /**
     * With a previous drawable, shows a two-layer TransitionDrawable and cross-fades old to new
     * over 250 ms; with null it swaps the image directly.
     */
    public static void setImageWithCrossFade(ImageView target, Drawable from,
            Drawable to) {
        if (from != null) {
            Drawable[] layers = {from, to};
            TransitionDrawable transition = new TransitionDrawable(layers);
            transition.setCrossFadeEnabled(true);
            target.setImageDrawable(transition);
            transition.startTransition(250);
        } else {
            target.setImageDrawable(to);
        }
    }

    /**
     * Returns true when every item got an icon, false when some went to the overflow. A 400dp-wide
     * bar lies between the 360dp and 500dp thresholds, so capacity is 3 and a list of 5 puts items
     * 3 and 4 in the overflow.
     */
    private boolean layoutItems(List<ContextualItem> items,
            boolean alreadyShowing) {

        // getWidth is 0 before the first layout pass, which gives a capacity of 1.
        int width = getWidth();

        int capacity;
        if (width < thresholdSmall) {
            capacity = 1;
        } else if (width < thresholdMedium) {
            capacity = 2;
        } else if (width < thresholdLarge) {
            capacity = 3;
        } else if (width < thresholdXLarge) {
            capacity = 4;
        } else {
            capacity = 5;
        }

        int sizeToLayout = Math.min(items.size(), capacity);
        // prepare the overflow menu
        overflowController.clear();
        int size = items.size();
        for (int i = sizeToLayout; i < size; i++) {
            ContextualItem item = items.get(i);
            overflowController.addItem(item.action.getLabel(), item);
        }
        // get all layouted icons so they can be reused
        int count = this.actionIcons.getChildCount();
        View[] currentViews = new View[count];
        for (int i = 0; i < count; i++) {
            currentViews[i] = this.actionIcons.getChildAt(i);
        }
        // loop over all items and reuse or create the views needed
        this.actionIcons.removeAllViews();
        int imageSize = (int) getContext().getResources().getDimension(R.dimen.actionbar_height_normal);
        for (int i = 0; i < sizeToLayout; i++) {
            ContextualItem item = items.get(i);
            boolean sameAction = false;
            Drawable originalDrawable = null;
            ImageView view = null;
            // Views are matched by position, not by action; sameAction compares the action ids of
            // the old and new item at this index.
            if (currentViews.length > i) {
                view = (ImageView) currentViews[i];
                ContextualItem previousItem = (ContextualItem) view.getTag();
                sameAction = previousItem != null &&
                        previousItem.action.getActionId() == item.action.getActionId();
                originalDrawable = view.getDrawable();
            }

            // New views get a click listener, centred scaling, and a size of imageSize wide by the
            // overlay's height minus its bottom padding.
            if (view == null) {
                view = new ImageView(getContext());
                view.setOnClickListener(this);
                view.setBackgroundResource(R.drawable.list_selector_holo_dark);
                view.setScaleType(ImageView.ScaleType.CENTER);
                view.setLayoutParams(new LinearLayout.LayoutParams(imageSize,
                        getHeight() - getPaddingBottom()));
            }

            view.setBackgroundResource(selector);
            view.setTag(item);
            Drawable targetDrawable = item.action.loadIcon(getContext());
            this.actionIcons.addView(view);
            // Cross-fade only when the bar was already on screen and the action at this slot
            // changed; a new bar, a new view or an unchanged action sets the icon directly.
            Drawable current = alreadyShowing && !sameAction ? originalDrawable : null;

            setImageWithCrossFade(view, current, targetDrawable);
        }

        return sizeToLayout == items.size();
    }

    @Override
    public void onSelected(int i, Object tag) {
        if (listener != null) {
            listener.onContextualActionSelected(i, (ContextualItem) tag);
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == checkmark) {
            dismiss();
        } else {
            // Any other clicked view is an icon from layoutItems whose tag is its ContextualItem;
            // the index passed is always 0 and the bar stays open.
            ContextualItem item = (ContextualItem) v.getTag();
            listener.onContextualActionSelected(0, item);
        }
    }
}
