/*
 * List row that shows an EditorItem's title, optional subtitle, icon and badge in one TextView
 * using compound drawables, plus a drag handle. updateItem binds the item, registers this view as
 * its listener and rebuilds the text and drawables. onDataUpdated and the theme change re-run
 * updateItem, and the scale callbacks re-run updateText. Checked and divider flags are exposed as
 * extra drawable states for the background selector. ListPreferences is created in onFinishInflate
 * with this view as its callback.
 */
package com.valvoria.appsi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DashClockRefreshRunnable;
import unnamed.DragHandleHost;
import unnamed.DragHandlePressListener;
import unnamed.EditorItem;
import unnamed.ListItemCallback;
import unnamed.ListPreferences;
import unnamed.ListStyleListener;
import unnamed.ItemChangeListener;
import unnamed.ThemeColors;

public class DashClockItemView extends LinearLayout implements View.OnTouchListener, Animation.AnimationListener, Checkable, ListItemCallback,
        ListStyleListener, ItemChangeListener, DragHandleHost {

    private EditorItem data;

    /**
     * This runnable is posted on every updateItem call, including calls that bind null.
     */
    private final Runnable refreshRunnable = new DashClockRefreshRunnable(this);
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private static final int[] DIVIDER_STATE_SET = {R.attr.state_show_divider};

    /**
     * Transparent placeholder sized by onImageScaleChanged; a real icon copies its bounds. It must
     * be set before updateItem receives an item with an iconBitmap.
     */
    private Drawable iconDrawable;

    private boolean checked;

    private boolean showDivider = true;

    private TextView titleView;
    private ImageView dragHandle;
    DragHandlePressListener dragHandleListener;
    ListPreferences listPreferences;
    /**
     * Set to true when a null item is bound.
     */
    boolean empty;

    boolean lightTheme;
    float textScale;

    public DashClockItemView(Context context) {
        super(context);
    }

    public DashClockItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DashClockItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.text);
        dragHandle = (ImageView) findViewById(R.id.drag_handle);

        listPreferences = new ListPreferences(getContext(), this);
        listPreferences.loadPreferences();
    }

    @Override
    public void onThemeChanged(boolean newLightTheme, int backgroundColor, int textColor) {
        titleView.setTextColor(textColor);
        // The text color is applied on every call. A full rebind happens only when the theme
        // flips, because the icon color filter depends on it.
        if (lightTheme == newLightTheme) return;
        lightTheme = newLightTheme;
        updateItem(data, getWidth());
    }

    @Override
    public void setAlwaysRenderWithLightTheme(boolean alwaysRenderWithLightTheme) {
        Resources res = getContext().getResources();
        // Switches to the light theme with the primary light text color; backgroundColor is not
        // used by onThemeChanged.
        onThemeChanged(true, 0, res.getColor(android.R.color.primary_text_light));
    }

    @Override
    public void onTextScaleChanged(float scale) {
        this.textScale = scale;
        updateText();
    }

    @Override
    public void onImageScaleChanged(float scale) {
        iconDrawable = new ColorDrawable(0);
        // Example: a small_icon of 32 px at scale 1.5 gives a 48 px square.
        int iconSize = (int) (getResources().getDimension(R.dimen.small_icon)*scale);

        iconDrawable.setBounds(0, 0, iconSize, iconSize);

        updateText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void updateItem(Object itemData, int columnWidth) {
        EditorItem newData = (EditorItem) itemData;
        post(refreshRunnable);
        setTag(newData);
        data = newData;
        // A null item clears the tag and data, and updateText then shows empty text the next time
        // it runs.
        if (data == null) {
            empty = true;
            return;
        }

        // Registering lets onDataUpdated refresh this row when the item changes.
        data.addListener(this);

        final boolean notInitialized = !newData.isInitialized();
        // An uninitialized item is rebound only when it allows it.
        if (notInitialized) {
            if (newData.canRebind()) {
                EditorItem.rebind(getContext(), newData, 0);
            }
        }

        Drawable icon = iconDrawable;
        Drawable badge = null;

        updateText();

        Bitmap badgeBitmap = data.bitmap;

        if (badgeBitmap != null) {
            // The badge keeps its bitmap's pixel size rather than the scaled icon size.
            BitmapDrawable badgeDrawable = new BitmapDrawable(badgeBitmap);
            badgeDrawable.setBounds(0, 0, badgeBitmap.getWidth(), badgeBitmap.getHeight());

            badge = badgeDrawable;
        }

        // Without an iconBitmap the transparent placeholder stays in place, which keeps the text
        // aligned across rows.
        if (newData.iconBitmap != null) {
            Bitmap bitmap = newData.iconBitmap;
            BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
            d.setBounds(iconDrawable.getBounds());
            icon = d;
            // The light-theme filter is set or cleared to match the current theme.
            if (lightTheme) {
                icon.setColorFilter(ThemeColors.lightThemeFilter);
            } else {
                icon.setColorFilter(null);
            }
        }
        titleView.setCompoundDrawables(icon, null, badge, null);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void setOnDragHandlePressListener(DragHandlePressListener listener) {
        dragHandleListener = listener;

        // the touch listener can only be attached once the handle has been inflated
        if (dragHandle != null) {
            dragHandle.setOnTouchListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returning false lets the touch keep its normal handling after the drag callback
        // fires.
        if (v != dragHandle) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (dragHandleListener != null) {
                dragHandleListener.onDragHandlePress(data, this);
            }
        }

        return false;
    }

    @Override
    public void setChecked(boolean newChecked) {
        checked = newChecked;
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
        // nothing to do here.
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The two extra slots make room for the checked and divider states merged below; without
        // them mergeDrawableStates could write past the array.
        final int[] drawableStates = super.onCreateDrawableState(extraSpace + 2);
        if (isChecked()) {
            mergeDrawableStates(drawableStates, CHECKED_STATE_SET);
        }

        if (showDivider) {
            mergeDrawableStates(drawableStates, DIVIDER_STATE_SET);
        }

        return drawableStates;
    }


    private void updateText() {
        if (data == null) {
            titleView.setText("");
            return;
        }

        CharSequence mainText = data.title;
        CharSequence subText = data.subtitle;

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // A missing title shows "- -", so the subtitle offset below is taken from that
        // placeholder.
        if (mainText == null) mainText = "- -";

        sb.append(mainText);

        if (subText != null) {
            // append an extra line if we have subtext.
            int index = mainText == null ? 0 : mainText.length();

            sb.append("\n");
            sb.append(subText);
            // The newline gets 0.9 and the subtitle 0.75. For example, the title "Mail" puts the
            // newline at index 4 and the subtitle from 5 to the end.
            sb.setSpan(new RelativeSizeSpan(0.9f), index, index + 1, 0);
            sb.setSpan(new RelativeSizeSpan(0.75f), index + 1, sb.length(), 0);
        }

        // This span covers the whole text, so the subtitle ends up at 0.75 × textScale. textScale
        // is 0 until onTextScaleChanged sets it.
        RelativeSizeSpan span = new RelativeSizeSpan(textScale);
        sb.setSpan(span, 0, sb.length(), 0);

        titleView.setText(sb);
    }

    @Override
    public void onDataUpdated(EditorItem item) {
        // The identity check ignores updates from an item this row no longer shows.
        if (item == data) {
            updateItem(item, getWidth());
        }
    }

    public void setDragHandleVisible(boolean visible) {
        // dragHandle is set in onFinishInflate, so this must not be called before inflation.
        dragHandle.setVisibility(visible ? VISIBLE : GONE);
    }
}
