/*
 * Renders one sidebar list row: a left icon, an optional right-hand image and a one- or two-line
 * title inside a TextView, plus a colored strip on the left and an optional drag handle.
 * updateItem binds a SidebarItem, sizes the compound drawables and queues a thumbnail load on a
 * cache miss; onBitmapLoaded later cross-fades the loaded icon in. bindText builds the styled
 * title from the entry, the available width, the text scale and the search state, and runs again
 * whenever one of those changes through the ListStyleListener callbacks or the posted rebinders.
 * Checked and divider states reach the background through the drawable state.
 */
package com.valvoria.appsi;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.BitmapCache;
import unnamed.BitmapListener;
import unnamed.DragHandleHost;
import unnamed.DragHandlePressListener;
import unnamed.ListItemCallback;
import unnamed.ListPreferences;
import unnamed.ListStyleListener;
import unnamed.SidebarItem;
import unnamed.SidebarItemWidthRebinder;
import unnamed.SidebarItemHeightRebinder;
import unnamed.SidebarItemRefresher;
import unnamed.ShrinkingTextSpan;
import unnamed.ThumbnailLoader;

public class LinearSidebarItem extends LinearLayout implements View.OnTouchListener, Animation.AnimationListener,
        Checkable, BitmapListener, ListItemCallback, ListStyleListener, DragHandleHost {

    /**
     * Custom state added to the drawable state while the row is checked, so a state-list
     * background can show the selection.
     */
    private static final int[] checkedStateSet = {
            android.R.attr.state_checked
    };

    /**
     * Custom state added while showDivider is true; onCreateDrawableState merges it.
     */
    private static final int[] showDividerStateSet = {
            R.attr.state_show_divider
    };

    /**
     * Created in onFinishInflate with this row as its callback target for theme, text scale and
     * image scale changes.
     */
    private ListPreferences listPreferences;

    /**
     * The bound entry; null after updateItem gets no object, and then bindText and
     * updateLeftColorEffect do nothing.
     */
    private SidebarItem entry;

    /**
     * The textview in which the app title and shortcut titles are displayed
     */
    private TextView titleView;

    /**
     * Left strip, shown in the entry's effect color or hidden; bindText subtracts its width from
     * the room left for the title.
     */
    private View leftColorEffect;

    /**
     * The drawable to use when an icon uri is set.
     * This drawable is usually a {@link android.graphics.drawable.ColorDrawable} with
     * 0 alpha which has the same size as the small icon.
     */
    private Drawable iconDrawable;

    /**
     * The drawable to use when no icon uri is set.
     * This drawable is usually a {@link android.graphics.drawable.ColorDrawable} with
     * 0 alpha which has a width of 2 dip (density of the current context
     * {@link android.content.res.DisplayMetrics}). The height is the same as
     * {@link #iconDrawable}
     */
    private Drawable emptyIconDrawable;

    /**
     * Checked first in updateItem; only a miss queues a ThumbnailLoader request.
     */
    private BitmapCache bitmapCache;

    /**
     * Primary text color from the last theme change. The title uses the secondary color, so this
     * value only tints the left strip.
     */
    private int textColor;

    /**
     * The fade-in animation applied to the title text
     */
    private Animation fadeInAnimation;

    private boolean checked;

    /**
     * Posted from onSizeChanged when the width changed.
     */
    private final Runnable widthRebinder = new SidebarItemWidthRebinder(
            this);

    /**
     * Posted from onSizeChanged when only the height changed.
     */
    private final Runnable heightRebinder = new SidebarItemHeightRebinder(this);

    private boolean animationsEnabled = true;

    /**
     * False only while a thumbnail for the current entry is pending. onBitmapLoaded ignores every
     * callback unless it is false, and sets it true once it applies one.
     */
    boolean artLoaded;

    /**
     * The relative text size applied to the title text
     */
    float textScale;
    /**
     * When true, bindText colors the entry's emphasis range.
     */
    boolean searchActive;

    /**
     * Inner width of the parent list, set in updateItem; bindText uses it as the row width while
     * getWidth() is still 0 before layout.
     */
    int parentWidth;

    /**
     * A runnable that is posted each time an item is bound.
     */
    private final Runnable drawableStateRefresher = new SidebarItemRefresher(this);

    /**
     * Told about touch-down on the drag handle; may be null, and onTouch checks for that.
     */
    DragHandlePressListener dragHandleListener;

    /**
     * May be absent from the layout, so setOnDragHandlePressListener checks it before attaching a
     * listener.
     */
    private ImageView dragHandle;

    /**
     * Starts true, so a new row reports the divider state until setShowDivider turns it off.
     */
    private boolean showDivider = true;

    /**
     * Lets the posted runnables rebind the title text.
     */
    public static void updateText(LinearSidebarItem item, boolean animate) {
        item.bindText(animate);
    }

    public LinearSidebarItem(Context context) {
        super(context);
    }

    public LinearSidebarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LinearSidebarItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The children are looked up here, after inflation has added them; every bind and theme
     * callback uses these references.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bitmapCache = BitmapCache.getInstance(getContext());
        titleView = (TextView) findViewById(R.id.text);
        leftColorEffect = findViewById(R.id.left_color_effect);
        dragHandle = (ImageView) findViewById(R.id.drag_handle);

        listPreferences = new ListPreferences(getContext(), this);
        listPreferences.loadPreferences();
    }

    /**
     * Re-runs onThemeChanged with the stored primary color unchanged and the platform light-theme
     * primary text color as the title color.
     */
    @Override
    public void setAlwaysRenderWithLightTheme(boolean b) {
        int color = getResources().getColor(
                android.R.color.primary_text_light);
        onThemeChanged(true, textColor, color);
    }

    /**
     * The title takes the secondary color. The primary color is stored before
     * updateLeftColorEffect runs, because that method reads it to tint the strip.
     */
    @Override
    public void onThemeChanged(boolean isDarkTheme, int textColor,
                               int secondaryTextColor) {
        titleView.setTextColor(secondaryTextColor);
        this.textColor = textColor;

        updateLeftColorEffect();
    }

    /**
     * Rebinds without the fade, so the new size shows at once.
     */
    @Override
    public void onTextScaleChanged(float scale) {
        this.textScale = scale;
        bindText(false);
    }

    /**
     * Rebuilds both transparent placeholders for the new scale. bindText and updateItem read their
     * bounds, so this must have run before an entry is bound. Example: a 32 px small_icon at scale
     * 1.5 gives a 48x48 placeholder, and at density 2.0 the empty strip is 4x48.
     */
    @Override
    public void onImageScaleChanged(float scale) {
        iconDrawable = new ColorDrawable(Color.TRANSPARENT);
        float iconSize = getResources().getDimension(R.dimen.small_icon);
        int scaledIconSize = (int) (iconSize * scale);
        iconDrawable.setBounds(0, 0, scaledIconSize, scaledIconSize);

        emptyIconDrawable = new ColorDrawable(Color.TRANSPARENT);
        int emptyStripWidth = (int) (getResources().getDisplayMetrics().density * 2.0f);
        emptyIconDrawable.setBounds(0, 0, emptyStripWidth, scaledIconSize);
        bindText(false);
    }

    /**
     * A width change alters the room left for the title, so the width rebinder is posted;
     * otherwise the height rebinder is. Both are posted on the title view, so they run later on
     * the UI thread rather than inside this size callback.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        super.onSizeChanged(width, height, oldW, oldH);

        if (oldW == width) {
            titleView.post(heightRebinder);
        } else {
            titleView.post(widthRebinder);
        }
    }

    /**
     * Rebinds only on an actual change, because the emphasis span depends on this flag.
     */
    @Override
    public void setSearchActive(boolean active) {
        if (this.searchActive != active) {
            this.searchActive = active;
            bindText(false);
        }
    }

    /**
     * Builds the title text and returns early with no entry. Width example: a row of 400, title
     * padding 8+8, an auxiliary image of 40, compound padding 6, an icon placeholder of 48 and a
     * strip of 4 give textWidth = 400-16-40-6-48-6-4 = 280, the room ShrinkingTextSpan gets for
     * the title.
     */
    private void bindText(boolean animate) {
        if (entry == null) return;
        CharSequence title = entry.title;
        int start = entry.emphasisStart;
        int end = entry.emphasisEnd;

        int width = getWidth();
        // Before layout the row width is 0, so the parent width recorded by updateItem is used
        // instead.
        if (width == 0) {
            width = parentWidth;
        }

        // The fade is created once and reused; each animated bind restarts it on the title.
        if (animate) {
            if (fadeInAnimation == null) {
                fadeInAnimation = new AlphaAnimation(0.f, 1.f);
                fadeInAnimation.setDuration(200);
                fadeInAnimation.setInterpolator(new DecelerateInterpolator());
            }
            titleView.startAnimation(fadeInAnimation);
        }

        int textWidth = width - titleView.getPaddingLeft() - titleView.getPaddingRight();

        Bitmap auxImage = entry.auxiliaryImage;
        if (auxImage != null) {
            textWidth -= auxImage.getWidth();
            textWidth -= titleView.getCompoundDrawablePadding();
        }

        // When an icon is expected, the real icon size is subtracted; otherwise the 2 dip empty
        // strip is. In both cases one compound padding goes with it.
        if (entry.iconUriPrefix != null) {
            textWidth -= iconDrawable.getBounds().width();
            textWidth -= titleView.getCompoundDrawablePadding();
        } else {
            textWidth -= emptyIconDrawable.getBounds().width();
            textWidth -= titleView.getCompoundDrawablePadding();
        }

        textWidth -= leftColorEffect.getWidth();

        String subTitle = entry.getDescription();
        int lines = 1;

        SpannableStringBuilder b = new SpannableStringBuilder();

        if (title != null) {
            b.append(title);
            // The emphasis span covers emphasisStart to emphasisEnd of the title. It is applied
            // only during a search and only when that range is not empty.
            if (searchActive && start != end) {
                int color = getResources().getColor(R.color.emphasis);
                b.setSpan(new ForegroundColorSpan(color), start, end, 0);
            }
        }

        // A description turns the text into two lines: title, newline, description. Example: title
        // "Mail" and description "Inbox" give the title 0-4, shrunk to fit textWidth; the newline
        // 4-5 at 0.9; and the description 5-10 at 0.75.
        if (subTitle != null) {
            lines = 2;
            // 0 when there is no title
            int titleLength = b.length();

            b.append("\n");
            b.append(subTitle);

            b.setSpan(new ShrinkingTextSpan(textWidth, textScale), 0, titleLength, 0);
            b.setSpan(new RelativeSizeSpan(0.9f), titleLength, titleLength + 1, 0);
            b.setSpan(new RelativeSizeSpan(0.75f), titleLength + 1, b.length(), 0);
        }
        // The overall scale goes last and over the whole text, so it multiplies each part's
        // relative size; 0.75 with a textScale of 1.2 yields 0.9.
        b.setSpan(new RelativeSizeSpan(textScale), 0, b.length(), 0);
        titleView.setText(b);
        titleView.setLines(lines);
        titleView.invalidate();
    }

    /**
     * Shows the strip only for entries with an effect color. Example: effect color 0x80FF0000 with
     * text color 0xFFFFFFFF gives 0x80FFFFFF for entries shown in the sidebar, and 0x80FF0000 for
     * the others.
     */
    private void updateLeftColorEffect() {
        if (entry == null) return;
        if (entry.hasEffectColor) {
            leftColorEffect.setVisibility(View.VISIBLE);

            if (entry.showInSidebar) {
                // Use the text color with the alpha of the effect color
                int alpha = Color.alpha(entry.effectColor);
                int red = Color.red(textColor);
                int green = Color.green(textColor);
                int blue = Color.blue(textColor);
                leftColorEffect.setBackgroundColor(Color.argb(alpha, red, green, blue));
            } else {
                leftColorEffect.setBackgroundColor(entry.effectColor);
            }
        } else {
            leftColorEffect.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When attached, the parent's inner width wins over the width passed in. The drawable-state
     * refresher is posted on every bind, even a null one.
     */
    @Override
    public void updateItem(Object obj, int parentWidth) {
        SidebarItem entry = (SidebarItem) obj;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            this.parentWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        } else {
            this.parentWidth = parentWidth;
        }
        post(drawableStateRefresher);
        // With no entry, artLoaded becomes true so any late bitmap callback is ignored; only the
        // strip is hidden, and the title and drawables stay as they were.
        if (entry == null) {
            this.entry = null;
            artLoaded = true;
            leftColorEffect.setVisibility(View.INVISIBLE);
        } else {
            this.entry = entry;
            updateLeftColorEffect();

            // A local copy. The field keeps the transparent placeholder, whose bounds size the
            // loaded icon and which onBitmapLoaded cross-fades from.
            Drawable iconDrawable = this.iconDrawable;
            if (entry.iconUriPrefix == null) {
                iconDrawable = emptyIconDrawable;
            }
            bindText(false);
            Bitmap auxImage = entry.auxiliaryImage;
            Drawable auxDrawable = null;
            if (auxImage != null) {
                auxDrawable = new BitmapDrawable(auxImage);
                auxDrawable.setBounds(0, 0, auxImage.getWidth(), auxImage.getHeight());
            }

            // A cache hit shows the icon at once. A miss registers this row with the loader and
            // queues the entry, and the image arrives through onBitmapLoaded.
            if (entry.iconUriPrefix != null) {
                Bitmap bitmap = bitmapCache.get(entry.iconUriPrefix, entry.externalId, false);
                if (bitmap == null) {
                    ThumbnailLoader.addListener(this);
                    ThumbnailLoader.enqueue(getContext(), this.entry, false);
                    artLoaded = false;
                } else {
                    artLoaded = true;
                }
                iconDrawable = new BitmapDrawable(bitmap);
                iconDrawable.setBounds(this.iconDrawable.getBounds());
            }

            titleView.setCompoundDrawables(iconDrawable, null, auxDrawable, null);
            setTag(entry);
        }
    }

    /**
     * Accepts a loaded bitmap only while this row is waiting for one and its entry's externalId
     * equals resourceKey, so a row rebound to another entry ignores an image meant for the earlier
     * one. Forced reloads are declined. It returns true only when it applied the bitmap.
     */
    @Override
    public boolean onBitmapLoaded(String resourceKey, String resourceUri, boolean forceReload,
                                  Bitmap bitmap) {
        if (artLoaded) return false;
        if (entry == null) return false;
        String iconUriPrefix = entry.iconUriPrefix;
        String externalId = entry.externalId;
        if (iconUriPrefix == null) return false;
        if (externalId == null) return false;
        if (!externalId.equals(resourceKey)) return false;

        if (forceReload) return false;

        // Cross-fades over 150 ms from the transparent placeholder to the bitmap, both with the
        // placeholder's bounds.
        Drawable[] drawables = {iconDrawable, new BitmapDrawable(bitmap)};
        drawables[1].setBounds(iconDrawable.getBounds());

        TransitionDrawable drawable = new TransitionDrawable(drawables);

        drawable.setBounds(iconDrawable.getBounds());
        drawable.setCrossFadeEnabled(true);
        drawable.startTransition(150);

        // Only the left slot is replaced; the top, right (auxiliary image) and bottom drawables
        // are passed back unchanged.
        Drawable[] currentDrawables = titleView.getCompoundDrawables();
        currentDrawables[0] = drawable;

        titleView.setCompoundDrawables(currentDrawables[0], currentDrawables[1],
                currentDrawables[2], currentDrawables[3]);

        artLoaded = true;

        return true;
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

    /**
     * Touches are watched only when the layout has a drag handle.
     */
    @Override
    public void setOnDragHandlePressListener(DragHandlePressListener listener) {
        dragHandleListener = listener;
        if (dragHandle != null) {
            dragHandle.setOnTouchListener(this);
        }
    }

    /**
     * Reports only touch-down on the handle. It returns false so the event is not consumed and the
     * handle's own touch handling still sees it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == dragHandle) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && dragHandleListener != null) {
                dragHandleListener.onDragHandlePress(entry, this);
            }
        }
        return false;
    }

    /**
     * setChecked and toggle both refresh the drawable state, so onCreateDrawableState picks up the
     * new value.
     */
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

    /**
     * Refreshes the drawable state only when the value actually changes.
     */
    @Override
    public void setShowDivider(boolean showDivider) {
        if (this.showDivider != showDivider) {
            this.showDivider = showDivider;
            refreshDrawableState();
        }
    }

    /**
     * Reserves two extra slots, one for each custom state, and then merges the states that apply;
     * with both checked and divider on, state_checked and state_show_divider are both added.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        if (showDivider) {
            mergeDrawableStates(drawableState, showDividerStateSet);
        }
        return drawableState;
    }
}
