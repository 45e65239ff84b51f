/*
 * Renders one home item as a list row: a title with an optional second line, a count, a tinted
 * color strip, a left icon, a right small icon, a drag handle and checked/divider drawable states.
 * Theme, text scale and image scale arrive through ListPreferences callbacks set up at inflation;
 * each one re-binds the row or rebuilds its text. updateItem binds an EditorItem, or null for an
 * empty row, and makes this row the item's change listener, so onItemChanged re-binds when that
 * same item reports a change. Icon bounds come from onImageScaleChanged, which has to run before
 * an item with an icon bitmap is bound.
 */
package com.valvoria.appsi;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import unnamed.BitmapCache;
import unnamed.DragHandleHost;
import unnamed.DragHandlePressListener;
import unnamed.EditorItem;
import unnamed.ItemChangeListener;
import unnamed.ItemViewRefresher;
import unnamed.ListItemCallback;
import unnamed.ListPreferences;
import unnamed.ListStyleListener;
import unnamed.ThemeColors;

public class HomeItemView extends LinearLayout implements
        View.OnTouchListener, Animation.AnimationListener,
        Checkable,
        ListItemCallback, ListStyleListener, ItemChangeListener, DragHandleHost {
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private static final int[] DIVIDER_STATE_SET = {R.attr.state_show_divider};
    DragHandlePressListener dragHandlePressListener;
    boolean placeholder;
    boolean lightTheme;
    /**
     * Multiplier applied as a span over the whole title text; set by onTextScaleChanged.
     */
    float textScale;
    ListPreferences themeController;
    private EditorItem item;
    private TextView titleView;
    private ImageView dragHandleView;
    private ImageView iconView;
    private View colorEffectView;
    /**
     * Transparent drawables sized by onImageScaleChanged; defaultIcon's bounds also size real icon
     * bitmaps.
     */
    private Drawable defaultIcon;
    private Drawable placeholderIcon;
    private BitmapCache imageManager;
    private TextView countView;
    private final Runnable refreshRunnable = new ItemViewRefresher(this);
    private boolean checked;
    private boolean showDivider = true;

    public HomeItemView(Context context) {
        super(context);
    }

    public HomeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public HomeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageManager = BitmapCache.getInstance(getContext());

        titleView = (TextView) findViewById(R.id.text);
        colorEffectView = findViewById(R.id.left_color_effect);
        dragHandleView = (ImageView) findViewById(R.id.drag_handle);
        countView = (TextView) findViewById(R.id.count);
        iconView = (ImageView) findViewById(R.id.profile_image);
        // This view is the listener for theme and scale settings; loadPreferences reads the
        // current ones.
        themeController = new ListPreferences(getContext(), this);
        themeController.loadPreferences();
    }

    @Override
    public void onThemeChanged(boolean isLight, int backgroundColor, int textColor) {
        // Every call applies the text color, the first load's included; the row re-binds only
        // when the light flag flips.
        titleView.setTextColor(textColor);
        if (countView != null) {
            countView.setTextColor(textColor);
        }
        if (lightTheme != isLight) {
            lightTheme = isLight;
            updateItem(item, getWidth());
        }
    }

    @Override
    public void setAlwaysRenderWithLightTheme(boolean light) {
        // Ignores its argument: it always applies the light theme with a zero background and the
        // platform's light primary text color.
        onThemeChanged(
                true,
                0,
                getContext().getResources().getColor(android.R.color.primary_text_light));
    }

    @Override
    public void onTextScaleChanged(float scale) {
        textScale = scale;
        updateTitleText();
    }

    @Override
    public void onImageScaleChanged(float scale) {
        // Transparent drawables that reserve the scaled small icon size
        // (or a narrow strip when the item has no icon).
        defaultIcon = new ColorDrawable(0);
        // Example: if small_icon resolves to 32 px and the scale is 1.5, icons are 48 x 48 px; at
        // density 2 the placeholder is 4 px wide and 48 px tall.
        int scaledIconSize =
                (int) (scale * getResources().getDimension(R.dimen.small_icon));
        defaultIcon.setBounds(0, 0, scaledIconSize, scaledIconSize);
        placeholderIcon = new ColorDrawable(0);
        int width = (int) (2 * getResources().getDisplayMetrics().density);
        placeholderIcon.setBounds(0, 0, width, scaledIconSize);
        updateTitleText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

    }

    @Override
    public void updateItem(Object o, int position) {
        final EditorItem item = (EditorItem) o;
        // A posted runnable runs on the UI thread after this bind returns.
        post(refreshRunnable); // force refresh
        setTag(item);
        // This field is what onItemChanged compares against and what the drag handle reports.
        this.item = item;

        if (item == null) {
            placeholder = true;
            if (colorEffectView != null) {
                colorEffectView.setVisibility(View.INVISIBLE);
            }
            // a recycled row drops the title, count and icons of the item it showed before
            updateTitleText();
            titleView.setCompoundDrawables(null, null, null, null);
            if (countView != null) {
                countView.setText("");
            }
            if (iconView != null) {
                iconView.setImageBitmap(null);
            }
        } else {
            // Registering as listener routes later item changes to onItemChanged; loading happens
            // here only for items not yet loaded.
            item.setListener(this);
            if (!item.isLoaded()) {
                EditorItem.load(getContext(), item, 0);
            }

            // Summary items fill the plain image, title and count views and return early, skipping
            // the count visibility, color strip and compound drawables.
            if (item.isSummary()) {
                iconView.setImageBitmap(item.image);
                titleView.setText(item.title);
                countView.setText(item.subtitle);
                return;
            }
            if (item.hasCount()) {
                // The count is shown as decimal text; rows without a count collapse the count
                // view.
                countView.setVisibility(View.VISIBLE);
                countView.setText("" + item.count);
            } else if (countView != null) {
                countView.setVisibility(View.GONE);
            }
            if (item.hasColor()) {
                colorEffectView.setVisibility(View.VISIBLE);
                // Keeps the item's RGB but replaces its alpha with item.alpha; e.g. color
                // 0xFF336699 with alpha 128 gives 0x80336699.
                int color = item.color;
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                color = Color.argb(item.alpha, r, g, b);
                colorEffectView.setBackgroundColor(color);
            } else if (colorEffectView != null) {
                colorEffectView.setVisibility(View.INVISIBLE);
            }

            // Without an icon bitmap the narrow transparent placeholder takes the left slot; with
            // one, the bitmap is drawn inside defaultIcon's scaled bounds.
            Drawable iconDrawable = defaultIcon;
            if (item.iconBitmap == null) {
                iconDrawable = placeholderIcon;
            }

            updateTitleText();

            Bitmap smallIcon = item.bitmap;
            Drawable smallIconDrawable = null;
            // The right-hand small icon keeps its own pixel size.
            if (smallIcon != null) {
                smallIconDrawable =
                        new BitmapDrawable(smallIcon);
                smallIconDrawable.setBounds(0, 0, smallIcon.getWidth(), smallIcon.getHeight());
            }
            // draw the icon
            if (item.iconBitmap != null) {
                iconDrawable = new BitmapDrawable(getResources(), item.iconBitmap);
                iconDrawable.setBounds(defaultIcon.getBounds());
                // The light theme tints icons with the shared light filter; otherwise no filter is
                // set.
                if (lightTheme) {
                    iconDrawable.setColorFilter(ThemeColors.LIGHT_COLOR_FILTER);
                } else {
                    iconDrawable.setColorFilter(null);
                }
            }
            // setCompoundDrawables uses each drawable's own bounds, hence the setBounds calls
            // above.
            titleView.setCompoundDrawables(iconDrawable, null, smallIconDrawable, null);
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
        // Only a press that starts on the drag handle is reported; returning false leaves the
        // event for other handlers.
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
        // Drawable state is refreshed only when the value actually changes.
        if (this.showDivider != showDivider) {
            this.showDivider = showDivider;
            refreshDrawableState();
        }
    }

    @Override
    public void setSearchActive(boolean active) {
        // do nothing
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

    private void updateTitleText() {
        CharSequence title;
        CharSequence secondLine;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (item == null) {
            titleView.setText("");
            return;
        }

        // With a second line, title and subtitle stack; without one, the subtitle alone becomes
        // the title.
        if (item.hasSecondLine()) {
            title = item.title;
            secondLine = item.subtitle;
        } else {
            title = item.subtitle;
            secondLine = null;
        }
        if (title == null) {
            title = "";
        }
        sb.append(title);
        if (secondLine != null) {
            sb.append("\n");
            sb.append(secondLine);
            // Example: title "Mail" (4 chars) gets 1.0 over 0–4, 0.9 on the newline at 4, and 0.75
            // from 5 to the end.
            sb.setSpan(new RelativeSizeSpan(1.0f),
                    0,
                    title.length(),
                    0);
            sb.setSpan(new RelativeSizeSpan(0.9f),
                    title.length(),
                    title.length() + 1,
                    0);
            sb.setSpan(new RelativeSizeSpan(0.75f),
                    title.length() + 1,
                    sb.length(),
                    0);

        }

        // This span covers everything and stacks with the spans above, so at scale 1.2 the second
        // line is drawn at 0.9 of the base size.
        RelativeSizeSpan scaleSpan = new RelativeSizeSpan(textScale);
        sb.setSpan(scaleSpan, 0, sb.length(), 0);
        titleView.setText(sb);
    }

    @Override
    public void onItemChanged(EditorItem item) {
        // An identity check, so a recycled row ignores changes from an item it no longer shows.
        if (item == this.item) {
            updateItem(item, getWidth());
        }
    }


    public void setDragHandleVisible(boolean visible) {
        // GONE also removes the handle's space from the layout.
        dragHandleView.setVisibility(visible ? VISIBLE : GONE);
    }
}
