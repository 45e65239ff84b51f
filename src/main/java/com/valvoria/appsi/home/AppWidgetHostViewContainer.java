/*
 * Row that hosts one app widget taken from an EditorItem. bindWidget sizes the row from the item's
 * size level and takes the item's cached AppWidgetHostView or, when there is none yet, creates one
 * through the manager and host set beforehand. It then moves that view into the container found
 * after inflation, so the layout must be inflated before binding. One Handler runs two posted
 * tasks: the auto-advance step, repeated every 20 seconds, and a layout pass queued on API 16 and
 * up. The checked state feeds the drawable state and, while set, keeps touches away from the
 * widget.
 */
package com.valvoria.appsi.home;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Advanceable;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.valvoria.appsi.LauncherApplication;
import com.valvoria.appsi.R;

import unnamed.EditorItem;
import unnamed.Selectable;
import unnamed.WidgetAdvanceRunnable;
import unnamed.WidgetResizeRunnable;

public class AppWidgetHostViewContainer extends RelativeLayout implements View.OnLongClickListener, Checkable,
        Selectable {

    private static final int[] checkedStateSet = {
            android.R.attr.state_checked
    };

    private static final int[] dividerStateSet = {
            com.valvoria.appsi.R.attr.state_show_divider,
    };

    /**
     * Posted by bindWidget and reposted by advanceWidget, which removes it first so its own chain
     * keeps a single pending copy.
     */
    private final Runnable advanceRunnable = new WidgetAdvanceRunnable(this);
    public EditorItem editorItem;
    Runnable layoutRunnable = new WidgetResizeRunnable(this);
    int sizeLevel;
    private AppWidgetHost appWidgetHost;
    private AppWidgetManager appWidgetManager;
    private RelativeLayout widgetContainer;
    private boolean checked;
    private float density;
    /**
     * Row heights in pixels for size levels 1 to 14, filled once in initView from the display
     * density.
     */
    private int[] heights;
    private Handler handler;
    private boolean maximizeSize;

    public AppWidgetHostViewContainer(Context context) {
        super(context);
        initView(context);
    }

    public AppWidgetHostViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppWidgetHostViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public static float getDensity(AppWidgetHostViewContainer container) {
        return container.density;
    }

    void initView(Context context) {
        // Created on the constructing thread, so posted runnables run on that thread's looper.
        handler = new Handler();

        setBackgroundResource(R.drawable.list_selector_holo_light);

        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        density = displayMetrics.density;
        // Height for each size level in pixels, truncated after multiplying: with density 2.0,
        // level 3 is 2 * 180 = 360 pixels; with 0.75, level 1 is 45.
        heights = new int[]{
                (int) (density * 60),
                (int) (density * 120),
                (int) (density * 180),
                (int) (density * 240),
                (int) (density * 300),
                (int) (density * 360),
                (int) (density * 420),
                (int) (density * 480),
                (int) (density * 540),
                (int) (density * 600),
                (int) (density * 660),
                (int) (density * 720),
                (int) (density * 780),
                (int) (density * 840),
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        widgetContainer = (RelativeLayout) findViewById(R.id.widget_container);
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
    }

    @TargetApi(11)
    public void advanceWidget() {
        // Each early return also skips the repost at the end, so the 20-second cycle stops until
        // bindWidget posts it again.
        if (!isShown()) {
            return;
        }

        final int id = editorItem.autoAdvanceViewId;
        if (id == 0) {
            return;
        }

        final View v = editorItem.hostView;
        if (v == null) {
            return;
        }

        Advanceable advanceable = (Advanceable) v.findViewById(id);

        // advanceNotified lives on the item, so the notice is sent once per item, even across
        // rebinds.
        if (!editorItem.advanceNotified && advanceable != null) {
            editorItem.advanceNotified = true;
            advanceable.fyiWillBeAdvancedByHostKThx();
        }

        if (advanceable != null) {
            advanceable.advance();
        }

        handler.removeCallbacks(advanceRunnable);
        handler.postDelayed(advanceRunnable, 1000 * 20);
    }

    public void bindWidget(EditorItem item) {
        // Detaches the previous item so its later changes no longer reach this row.
        if (editorItem != null) {
            releaseWidget(editorItem);
            editorItem.setChangeListener(null);
        }
        editorItem = item;
        editorItem.setChangeListener(this);
        sizeLevel = item.getSizeLevel();

        // Clamps sizeLevel - 1 to 0..13: level 0 or below maps to index 0 (60 * density), and
        // level 20 maps to index 13 (840 * density). getLayoutParams below must already be
        // non-null.
        int index = Math.max(Math.min(sizeLevel - 1, heights.length - 1), 0);
        int height = heights[index];
        if (maximizeSize) {
            getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            getLayoutParams().height = height;
        }

        final int widgetId = item.appWidgetId;

        AppWidgetHostView view = item.hostView;
        // The host view is cached on the item, so it is created once and later binds reuse it. If
        // the provider info is null, the item stays without one and the container is left empty.
        if (view == null) {
            AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);
            if (info != null) {
                // autoAdvanceViewId exists only from API 11; below that, 0 turns auto-advance off.
                item.autoAdvanceViewId = LauncherApplication.HAS_SDK_11 ? info.autoAdvanceViewId : 0;
                view = appWidgetHost.createView(getContext(), widgetId, info);
                view.setAppWidget(widgetId, info);
                item.hostView = view;
            }
        }

        if (LauncherApplication.HAS_SDK_11 && item.autoAdvanceViewId != 0) {
            // The first advance comes 10 seconds after binding, and advanceWidget then repeats
            // every 20.
            handler.postDelayed(advanceRunnable, 1000 * 10);
        }
        widgetContainer.removeAllViews();
        if (view != null) {
            // A view can have only one parent, so a host view still attached to another row is
            // detached before addView.
            final ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }

            // A long press on the widget is forwarded to this row's own long-click handling.
            view.setOnLongClickListener(this);

            final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 0, 0);
            // reset the paddings of the host view and its container
            view.setPadding(0, 0, 0, 0);
            widgetContainer.setPadding(0, 0, 0, 0);
            widgetContainer.addView(view, layoutParams);

            if (LauncherApplication.HAS_SDK_16) {
                scheduleLayout();
            }
        }
    }

    @Override
    public void onWidgetItemChanged(EditorItem item) {
        // an item whose provider was missing at bind time has no host view to update
        if (item == editorItem && item.hostView != null) {
            final int widgetId = item.appWidgetId;
            AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);
            item.hostView.setAppWidget(widgetId, info);
            if (LauncherApplication.HAS_SDK_16) {
                scheduleLayout();
            }
        }
    }

    @TargetApi(16)
    void scheduleLayout() {
        // Dropping the pending copy before posting merges several requests made in one looper pass
        // into a single run.
        handler.removeCallbacks(layoutRunnable);
        handler.post(layoutRunnable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (editorItem.hostView != null && LauncherApplication.HAS_SDK_16) {
            scheduleLayout();
        }
    }

    private void releaseWidget(EditorItem item) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While checked, every touch goes to this row instead of the widget inside it.
        if (checked) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setAppWidgetHost(AppWidgetHost appWidgetHost) {
        this.appWidgetHost = appWidgetHost;
    }

    public void setAppWidgetManager(AppWidgetManager appWidgetManager) {
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots: one for the checked state and one for the divider state, which is
        // always merged.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        mergeDrawableStates(drawableState, dividerStateSet);
        return drawableState;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Unlike setChecked, refreshes the drawable state on every call.
        checked = !checked;
        refreshDrawableState();
    }

    @Override
    public boolean onLongClick(View v) {
        boolean performed = false;
        try {
            // Runs this row's long-click listener; an exception from it is logged and reported as
            // not handled.
            performed = this.performLongClick();
        } catch (Exception e) {
            Log.e("AppWidgetHostViewContainer", "error dispatching longclick", e);
        }
        return performed;
    }

    public void setMaximizeSize(boolean maximizeSize) {
        // Read only in bindWidget, so it takes effect at the next bind.
        this.maximizeSize = maximizeSize;
    }
}
