/*
 * Draws a vertical column of round icon dots, one per sidebar page, with an options dot in the
 * bottom-right corner and a spinning bitmap at a movable spinner point. setDataset rebuilds the
 * page list and clears the dots. The next onDraw lays them out once through drawDots. Each later
 * draw repaints them, reads which dot reports itself active and stores that as the selection,
 * which getSelectedUri turns into a URI. Dots, options button and spinner share a 250 ms fade-in
 * that starts at resetAnimationTime, and dispatchDraw keeps requesting redraws so the spinner
 * keeps turning.
 */
package com.valvoria.appsi.swyper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.valvoria.appsi.LauncherApplication;
import com.valvoria.appsi.R;
import com.valvoria.appsi.plugins.PluginScanner;
import com.valvoria.appsi.plugins.PluginScanner.AppsiConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.DatasetRecord;
import unnamed.DependencyMonitor;
import unnamed.SidebarPage;
import unnamed.SwypeDot;
import unnamed.SwypeItemComparator;

public class SwypeLayout extends View {

    public float density;
    public int dotSize;
    public int padding;
    boolean optionsActive;
    public int spinnerX;
    public int spinnerY;
    /**
     * False until drawDots has filled dotXs, dotYs and dots for the current items; setDataset sets
     * it back to false so the next draw lays everything out again.
     */
    boolean positionsReady;
    Paint paint = new Paint();
    public Rect bounds = new Rect();
    int[] location = new int[2];
    /**
     * Start of the fade-in; drawing is fully opaque once 250 ms have passed since this time.
     */
    long animationStartTime;
    int[] dotXs;
    SwypeDot optionsButton;
    Bitmap optionsIcon;
    SwypeDot selectedDot;
    int[] dotYs;
    /**
     * Index into both items and dots of the dot that was active at the last draw, or -1 when none
     * was.
     */
    int selectedIndex = -1;
    private List<SidebarPage> items = new ArrayList<>(
    );
    private final List<SwypeDot> dots = new ArrayList<>(
    );
    private DisplayMetrics displayMetrics;
    private Bitmap dragDotsBitmap;
    private Paint spinnerPaint = new Paint();

    public SwypeLayout(Context context) {
        super(context);
        init(context);
    }

    public SwypeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwypeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public boolean isOptionsActive() {
        return optionsActive;
    }

    public Uri getSelectedUri() {
        // With no selection there is no URI. The extensions page has no dataset, so it maps to the
        // fixed DependencyMonitor.BASE_URI.
        if (selectedIndex == -1)
            return null;
        SidebarPage item = items.get(selectedIndex);
        if (item.isExtensionPage) {
            return DependencyMonitor.BASE_URI;
        }
        return item.dataset.getUri();
    }

    private void init(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        dotSize = (int) context.getResources().getDimension(R.dimen.swype_layout_dot_size);
        // 16 dp in pixels, kept free above the first slot and below the last; at density 2 this is
        // 32 px.
        padding = (int) (16 * density);
        dragDotsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drag_dots);
        optionsIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_options);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fade factor grows linearly over the first 250 ms and then stays at 1; for example,
        // 100 ms after resetAnimationTime it gives a = 0.4.
        long diff = System.currentTimeMillis() - animationStartTime;

        float a = 1;
        if (diff < 250f) {
            a = diff / 250f;
        }


        super.onDraw(canvas);
        int count = items.size();
        // Index of the dot that is active in this frame. It shadows the field, which
        // setSelectedIndex updates at the end of the draw.
        int selectedIndex = drawDots(canvas, count, a);

        int optionsSize = (int) (dotSize * 1.5f);
        // Built lazily on the first draw, so its corner position comes from the view size at that
        // draw; setPosition is not called on it again.
        if (optionsButton == null) {
            optionsButton = new SwypeDot(this);
            optionsButton.setColor(0xffff8800);
            optionsButton.setIconAndSize(optionsIcon, dotSize);
            optionsButton.setPosition(getWidth() - optionsSize, getHeight() - optionsSize);
        }

        RectF invalidRect = optionsButton.draw(canvas, a);
        if (invalidRect != null) {
            invalidate((int) invalidRect.left, (int) invalidRect.top, (int) invalidRect.right,
                    (int) invalidRect.bottom);
        }
        optionsActive = optionsButton.isActive();

        // Both -1 and an index equal to the page count clear the selection; any other index
        // selects that dot.
        if (selectedIndex == -1 || selectedIndex == count) {
            setSelectedIndex(-1);
        } else {
            setSelectedIndex(selectedIndex);
        }
    }

    void setSelectedIndex(int selectedIndex) {
        // Only a change is stored and redrawn. Clearing to -1 leaves selectedDot pointing at the
        // previously selected dot.
        if (selectedIndex != this.selectedIndex) {

            if (selectedIndex != -1) {
                selectedDot = dots.get(selectedIndex);
            }
            this.selectedIndex = selectedIndex;
            invalidate();
        }
    }

    private int drawDots(Canvas canvas, int count, float a) {

        // Layout runs once per dataset: positions, icons and SwypeDot objects are made here and
        // reused on every later draw until setDataset clears them.
        if (!positionsReady) {
            dotYs = new int[count];
            dotXs = new int[count];
            positionsReady = true;

            int totalHeight = getHeight();
            totalHeight -= padding * 2;

            // When the padded height cannot hold every dot, dots alternate left and right of the
            // centre line. For example, with dotSize 48 the offset is -32 or +32 px.
            int dotsThatFit = totalHeight / dotSize;
            boolean usePairs = dotsThatFit < count;


            // Each page gets an equal slot of the padded height, and its dot is centred in that
            // slot. For example, with height 800, padding 32, 4 pages and dotSize 48, each slot is
            // 184 and dotSpace is 136, giving tops 100, 284, 468 and 652. With more pages than
            // fit, dotSpace goes negative and the dots overlap their slots.
            int spaceForDot = count != 0 ? totalHeight / count : 0;
            int dotSpace = spaceForDot - dotSize;

            int currentTop = dotSpace / 2 + padding;

            for (int i = 0; i < count; i++) {

                int offsetX = 0;
                if (usePairs) {
                    if (i % 2 == 0) {
                        offsetX = -dotSize / 3 * 2;
                    } else {
                        offsetX = dotSize / 3 * 2;
                    }
                }
                SidebarPage page = items.get(i);
                Bitmap loadedBitmap;
                // The extensions page uses a bundled home icon. Other pages prefer the dataset's
                // own icon and fall back to their configuration's icon.
                if (page.isExtensionPage) {
                    loadedBitmap = BitmapFactory
                            .decodeResource(getResources(), R.drawable.ic_menu_home);
                } else {
                    AppsiConfiguration configuration = page.configuration;
                    loadedBitmap = page.dataset.getIcon();

                    if (loadedBitmap == null) {
                        loadedBitmap = configuration.getIcon();
                    }
                }

                SwypeDot dot = new SwypeDot(this);
                dot.setIconAndSize(loadedBitmap, dotSize);
                dot.setColor(0xff99cc00);

                dotYs[i] = currentTop;
                // Centres the dot horizontally, shifted by the pair offset.
                dotXs[i] = offsetX + (getWidth() / 2 - dotSize / 2);

                dot.setPosition(dotXs[i], currentTop);

                dots.add(dot);

                currentTop += spaceForDot;

            }
        }

        // Every dot is drawn on each frame; if several report active, the highest index wins.
        int result = -1;
        for (int i = 0, dotsSize = dots.size(); i < dotsSize; i++) {
            SwypeDot dot = dots.get(i);

            RectF invalidRect = dot.draw(canvas, a);
            // Only the area that the dot reports as changed is redrawn.
            if (invalidRect != null) {

                invalidateRect(invalidRect);
            }

            if (dot.isActive()) {
                result = i;
            }
        }
        return result;
    }

    private void invalidateRect(RectF invalidRect) {
        invalidate((int) invalidRect.left, (int) invalidRect.top, (int) invalidRect.right,
                (int) invalidRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Resets selection, options state and dots so the next draw rebuilds the layout. The caller's
     * list is sorted in place. The extensions page always sits at index 0 and the datasets follow
     * it; a dataset that no configuration offers gets no page.
     */
    public boolean setDataset(List<DatasetRecord> datasets,
                              List<AppsiConfiguration> configs, int paddingTop, int paddingEnd) {
        items.clear();
        selectedIndex = -1;
        optionsActive = false;
        positionsReady = false;
        dots.clear();
        Collections.sort(datasets, new SwypeItemComparator(this));

        // add the extensions page first
        SidebarPage extensionsPage = new SidebarPage();
        extensionsPage.isExtensionPage = true;
        items.add(extensionsPage);

        int count = datasets.size();
        // One array is reused for every record as the out parameter of
        // findConfigurationAndDataset.
        Object[] tuple = new Object[2];
        for (int i = 0; i < count; i++) {
            DatasetRecord record = datasets.get(i);

            findConfigurationAndDataset(record, configs, tuple);
            AppsiConfiguration configuration = (AppsiConfiguration) tuple[0];
            PluginScanner.Dataset dataset = (PluginScanner.Dataset) tuple[1];
            if (dataset == null) continue;
            SidebarPage page = new SidebarPage();
            page.dataset = dataset;
            page.configuration = configuration;
            items.add(page);
        }
        invalidate();
        return true;
    }

    /**
     * Writes into the caller's two-slot array: slot 0 gets the configuration and slot 1 the
     * dataset whose URI equals the record's. Both slots are cleared first, so a record with no
     * match yields nulls. The scan does not stop at a hit, so the last matching dataset across all
     * configurations wins.
     */
    private static void findConfigurationAndDataset(DatasetRecord record,
                                                    List<AppsiConfiguration> configs,
                                                    Object[] result) {
        Uri uri = record.uri;
        int size = configs.size();
        result[0] = null;
        result[1] = null;
        for (int i = 0; i < size; i++) {
            AppsiConfiguration config = configs.get(i);
            List<PluginScanner.Dataset> datasets = config.getDatasets();
            int datasetSize = datasets.size();
            for (int j = 0; j < datasetSize; j++) {
                PluginScanner.Dataset dataset = datasets.get(j);
                if (dataset.getUri().equals(uri)) {
                    result[0] = config;
                    result[1] = dataset;
                }
            }
        }
    }

    public void setSpinnerPosition(int spinnerX, int spinnerY) {
        // The old and the new spinner areas are both invalidated, so the previous image is erased
        // and the new one drawn; unchanged coordinates do nothing.
        if (this.spinnerX != spinnerX || this.spinnerY != spinnerY) {
            invalidateSpinnerArea(this.spinnerX, this.spinnerY);
            invalidateSpinnerArea(spinnerX, spinnerY);
            this.spinnerX = spinnerX;
            this.spinnerY = spinnerY;
        }
    }

    private void invalidateSpinnerArea(int spinnerX, int spinnerY) {
        int width = dragDotsBitmap.getWidth();
        int height = dragDotsBitmap.getHeight();
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        int left = spinnerX - halfWidth;
        int top = spinnerY - halfHeight;
        // Invalidates the bitmap's box grown by one full width and height on each side, so the
        // rotated bitmap is covered. For example, width 40 at spinnerX 100 gives left 80 and an x
        // range of 40 to 161.
        invalidate(left - width, top - height, left + width * 2 + 1, top + height * 2 + 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        long diff = System.currentTimeMillis() - animationStartTime;
        float a = 1;
        if (diff < 250f) {
            a = diff / 250f;
        }

        int halfWidth = dragDotsBitmap.getWidth() / 2;
        int halfHeight = dragDotsBitmap.getHeight() / 2;
        int left = spinnerX - halfWidth;
        int top = spinnerY - halfHeight;

        // One full turn every 1800 ms: 900 ms into the cycle, the bitmap is rotated 180 degrees.
        float time = System.currentTimeMillis() % 1800;
        float rotate = time / 1800f * 360;

        canvas.save();
        // Moving to the bitmap centre before rotating, and back afterwards, makes the bitmap turn
        // about its own centre.
        canvas.translate(left, top);
        canvas.translate(halfWidth, halfHeight);
        canvas.rotate(rotate);
        canvas.translate(-halfWidth, -halfHeight);
        spinnerPaint.setAlpha((int) (a * 255));
        canvas.drawBitmap(dragDotsBitmap, 0, 0, spinnerPaint);
        canvas.restore();

        // Requesting the spinner area again after each draw keeps it turning on every frame. While
        // the fade-in runs, the whole view is redrawn so the dots fade in too.
        invalidate(left, top, left + halfWidth * 2 + 1, top + halfHeight * 2 + 1);
        if (a < 1) {
            invalidate();
        }
    }

    /**
     * Draws a filled circle of the given colour with a 2.5 dp outline in that colour, then a white
     * 1.5 dp ring and the centred icon, both at the given alpha. The paint is changed in place,
     * and bounds is set to the size-by-size square at left, top. The return tells whether the
     * touch point lies in that square, not in the circle.
     */
    public static boolean drawDot(Context context, Canvas canvas,
                                  Bitmap iconBitmap,
                                  int left, int top,
                                  int color, int size,
                                  Rect bounds,
                                  int touchX, int touchY,
                                  Paint paint,
                                  float alpha) {
        int halfSize = size / 2;
        bounds.set(left, top, left + size, top + size);
        boolean contains = bounds.contains(touchX, touchY);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(2.5f * LauncherApplication.getDisplayDensity(context));
        canvas.drawCircle(left + halfSize, top + halfSize, halfSize, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f * LauncherApplication.getDisplayDensity(context));
        paint.setColor(Color.WHITE);
        paint.setAlpha((int) (alpha * 0xff));

        canvas.drawCircle(left + halfSize, top + halfSize, halfSize, paint);

        if (iconBitmap != null) {
            canvas.drawBitmap(iconBitmap, left + halfSize - iconBitmap.getWidth() / 2,
                    top + halfSize - iconBitmap.getHeight() / 2, paint);
        }

        return contains;
    }

    public void resetAnimationTime() {
        // Restarts the 250 ms fade-in for the draws that follow.
        animationStartTime = System.currentTimeMillis();
    }
}
