/*
 * Row view for home items that bring their own content view, such as the welcome card. It hosts
 * that view inside the holder container, next to a drag handle, with checked and divider drawable
 * states. The content view is cached on the EditorItem, so binding moves that single view into
 * this row's holder instead of building a new one. A light-theme flag set through
 * setAlwaysRenderWithLightTheme is stored and passed to content views that implement
 * ListItemCallback, both at once and on later binds.
 */
package com.valvoria.appsi;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.DragHandleHost;
import unnamed.DragHandlePressListener;
import unnamed.EditorItem;
import unnamed.InternalItemViewRefresher;
import unnamed.ItemChangeListener;
import unnamed.ListItemCallback;

public class HomeItemViewInternal extends LinearLayout implements
        View.OnTouchListener, Animation.AnimationListener,
        Checkable,
        ListItemCallback, ItemChangeListener, DragHandleHost {
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private static final int[] DIVIDER_STATE_SET = {R.attr.state_show_divider};
    DragHandlePressListener dragHandlePressListener;
    boolean lightTheme;
    private EditorItem item;
    private ViewGroup holderView;
    private View contentView;
    private ImageView dragHandleView;
    private final Runnable refreshRunnable = new InternalItemViewRefresher(this);
    private boolean checked;
    private boolean showDivider = true;

    public HomeItemViewInternal(Context context) {
        super(context);
    }

    public HomeItemViewInternal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public HomeItemViewInternal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dragHandleView = (ImageView) findViewById(R.id.drag_handle);

        holderView = (ViewGroup) findViewById(R.id.holder);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
    }

    private void inflateContent(EditorItem item) {
        // Only type 3001 maps to a layout; for any other type nothing is inflated and item.view
        // stays null.
        int resource = 0;
        if (item != null) {
            switch (item.type) {
                // welcome item
                case 3001: {
                    resource = R.layout.home_welcome;
                    break;
                }
            }
        }
        if (resource != 0) {
            /*
            Inflating without null here will make sure the views are given the
            correct layoutParams
             */
            item.view =
                    LayoutInflater.from(getContext()).inflate(resource, holderView, false);
        }
    }

    @Override
    public void updateItem(Object o, int position) {
        // The item must not be null, because its view field is read directly below.
        final EditorItem item = (EditorItem) o;
        post(refreshRunnable); // force refresh
        // Reset first, so a bind without a content view does not forward the theme to the previous
        // item's view.
        contentView = null;
        setTag(item);
        this.item = item;
        if (item.view == null) {
            inflateContent(item);
        }
        if (item.view != null) {
            // A View can have only one parent, so the holder is emptied and the cached view is
            // detached from whatever row held it before it is added here.
            holderView.removeAllViews();
            ViewParent parent = item.view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(item.view);
            }
            holderView.addView(item.view);
            contentView = item.view;

        }
        if (contentView instanceof ListItemCallback) {
            // Only a true flag is forwarded on bind; setAlwaysRenderWithLightTheme forwards either
            // value.
            if (lightTheme) {
                ((ListItemCallback) contentView).setAlwaysRenderWithLightTheme(true);
            }
        }


    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void setOnDragHandlePressListener(DragHandlePressListener dragHandlePressListener) {
        this.dragHandlePressListener = dragHandlePressListener;
        if (dragHandleView != null) {
            dragHandleView.setOnTouchListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == dragHandleView) {
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && dragHandlePressListener != null) {
                dragHandlePressListener.onDragHandlePress(item, this);
            }
        }
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        checked = !checked;
        refreshDrawableState();
    }

    @Override
    public void setShowDivider(boolean showDivider) {
        if (this.showDivider != showDivider) {
            this.showDivider = showDivider;
            refreshDrawableState();
        }
    }

    @Override
    public void setSearchActive(boolean active) {
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are reserved for the checked and divider states merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        if (showDivider) {
            mergeDrawableStates(drawableState, DIVIDER_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void onItemChanged(EditorItem item) {
        // An identity check, so a recycled row ignores changes from an item it no longer shows.
        if (item == this.item) {
            updateItem(item, getWidth());
        }
    }


    public void setDragHandleVisible(boolean visible) {
        dragHandleView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setAlwaysRenderWithLightTheme(boolean light) {
        // Stored so later binds can reapply it to newly attached content.
        lightTheme = light;
        if (contentView instanceof ListItemCallback) {
            ((ListItemCallback) contentView).setAlwaysRenderWithLightTheme(light);
        }
    }
}
