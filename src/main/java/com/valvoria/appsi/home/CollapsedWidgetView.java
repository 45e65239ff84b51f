/*
 * Compact row for a widget item: a title with an optional left icon, a drag handle and a checkable
 * drawable state. After inflation it builds a ListPreferences, passing itself, and loads the
 * preferences. The text scale, icon scale and theme arrive through the ListStyleListener
 * callbacks, which store them and apply them to the title. A press on the drag handle reports the
 * bound widget item and this row to the registered listener.
 */
package com.valvoria.appsi.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvoria.appsi.R;

import unnamed.DragHandleHost;
import unnamed.DragHandlePressListener;
import unnamed.EditorItem;
import unnamed.ListItemCallback;
import unnamed.ListPreferences;
import unnamed.ListStyleListener;

public class CollapsedWidgetView extends LinearLayout implements
        View.OnTouchListener,
        Checkable,
        ListItemCallback,
        ListStyleListener,
        DragHandleHost {

    private static final int[] checkedStateSet = {
            android.R.attr.state_checked
    };

    private static final int[] dividerStateSet = {
            R.attr.state_show_divider,
    };

    private TextView titleView;
    private Drawable leftDrawable;
    private ImageView dragHandle;
    DragHandlePressListener dragHandlePressListener;
    private EditorItem widgetItem;
    boolean checked;
    /**
     * Reused for every title; setText copies the characters in so that one size span can cover the
     * whole text.
     */
    private SpannableStringBuilder text = new SpannableStringBuilder();
    float textScale;
    float iconScale;
    private boolean lightTheme;

    ListPreferences listPreferences;

    public CollapsedWidgetView(Context context) {
        super(context);
    }

    public CollapsedWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public CollapsedWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.text);
        dragHandle = (ImageView) findViewById(R.id.drag_handle);
        // titleView is looked up first, since the style callbacks write to it.
        listPreferences = new ListPreferences(getContext(), this);
        listPreferences.loadPreferences();
    }

    public void setWidgetItem(EditorItem widgetItem) {
        this.widgetItem = widgetItem;
    }

    @Override
    public void setOnDragHandlePressListener(DragHandlePressListener listener) {
        dragHandlePressListener = listener;
        // The handle exists only after inflation; a listener set earlier is stored, but the handle
        // gets no touch listener.
        if (dragHandle != null) {
            dragHandle.setOnTouchListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always false, so the handle's own touch handling still runs; only ACTION_DOWN notifies,
        // once per press.
        final boolean consume = false;
        if (v == dragHandle) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (dragHandlePressListener != null) {
                    dragHandlePressListener.onDragHandlePress(widgetItem, this);
                }
            }
        }

        return consume;
    }

    @Override
    public void setShowDivider(boolean hasDivider) {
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
        // Two extra slots for the checked and divider states; the divider state is merged every
        // time.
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
        checked = !checked;
        // Refreshes on every call, unlike setChecked.
        refreshDrawableState();
    }

    public void setText(CharSequence text) {
        this.text.clear();
        // Appending a Spanned copies its spans, but applyTextSize clears them again.
        this.text.append(text);
        applyTextSize();
    }

    public void setDrawableLeft(Drawable drawable) {
        // setCompoundDrawables needs explicit bounds. If small_icon resolves to 32 px and
        // iconScale is 1.5, the icon is 48 by 48, with the cast truncating any fraction.
        int iconSize = (int) (getResources().getDimension(R.dimen.small_icon) * iconScale);
        if (drawable != null) {
            drawable.setBounds(0, 0, iconSize, iconSize);
        }
        // Kept so onImageScaleChanged can rescale it later; a null clears the icon.
        leftDrawable = drawable;
        titleView.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void updateItem(Object item, int changeCode) {

    }

    @Override
    public void onImageScaleChanged(float scale) {
        iconScale = scale;
        int iconSize = (int) (getResources().getDimension(R.dimen.small_icon) * scale);
        // Rescales the drawable last passed to setDrawableLeft and sets it again, so the title
        // lays out at the new size.
        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, iconSize, iconSize);
            titleView.setCompoundDrawables(leftDrawable, null, null, null);
        }
    }

    @Override
    public void onTextScaleChanged(float scale) {
        textScale = scale;
        applyTextSize();
    }

    @Override
    public void onThemeChanged(boolean lightTheme, int backgroundColor, int textColor) {
        // Every call applies the text colour, the first load's included.
        this.lightTheme = lightTheme;
        titleView.setTextColor(textColor);
    }

    @Override
    public void setSearchActive(boolean active) {

    }

    private void applyTextSize() {
        // Clears all spans, the caller's included, and then one RelativeSizeSpan scales the whole
        // text. With textScale 1.2, a five-character title gets one span over 0..5 at 1.2 times
        // the view's size.
        this.text.clearSpans();
        this.text.setSpan(new RelativeSizeSpan(textScale), 0, this.text.length(), 0);
        titleView.setText(this.text);
    }

    @Override
    public void setAlwaysRenderWithLightTheme(boolean alwaysRenderWithLightTheme) {
        // Sets the platform's light primary text colour; a later onThemeChanged call replaces it
        // with the theme colour.
        titleView.setTextColor(getContext().getResources()
                .getColor(android.R.color.primary_text_light));
    }

}
