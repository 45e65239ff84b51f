/*
 * Shows the drag overlay: one dot per data section along the left edge in landscape or the top
 * edge in portrait, plus a favorites panel listing the hovered section's items. setData rebuilds
 * parallel per-section lists (datasets, configurations, records, uris, items) that share one
 * index, and onLoadFinished fills in a section's items when its load ends. Each onDraw pass draws
 * the section dots and an add-hint dot, selects the hovered section and then draws the panel.
 * setHoverPosition moves the point that every hit test reads. Hovering one quick item for a second
 * posts ReleaseHintRunnable, which flags a long hover.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;

import com.valvoria.appsi.LauncherApplication;
import com.valvoria.appsi.R;
import com.valvoria.appsi.plugins.PluginScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionDragView extends View
        implements BitmapListener, UriLoadListener {

    /**
     * The hover point in view coordinates. drawDot tests every dot against it, the panel is told
     * about it, and dispatchDraw centres the spinner on it.
     */
    int hoverX;
    int hoverY;
    /**
     * Posted one second after a new quick item becomes highlighted. It is removed whenever the
     * highlighted item changes and when cancelHover is called.
     */
    private final Runnable hoverRunnable = new ReleaseHintRunnable(this);
    Toast hintToast;
    /**
     * Set by ReleaseHintRunnable and cleared whenever the highlighted quick item changes. While it
     * is true, drawFavoritesPanel marks highlightedQuickItem in the panel.
     */
    boolean longHovering;
    LongHoverListener longHoverListener;
    /**
     * The layer of the section that is currently selected
     */
    private CircleIconLayer selectedLayer;
    /**
     * Dot in the bottom-right corner. On each draw its isInside result is copied to overAddHint.
     */
    private CircleIconLayer hintLayer;
    private int dotSize;
    private boolean overAddHint;
    private Bitmap dragDotsBitmap;
    private SidebarFavoritesPanel favoritesPanel;
    private float density;
    /**
     * Stays false until populateLayers has built sectionLayers for the current size and data.
     * onSizeChanged and setData reset it, which forces a new layout.
     */
    private boolean sectionsLaidOut;
    /**
     * Top-left position of each section dot, indexed like datasets. The arrays are reallocated
     * whenever a layout is attempted.
     */
    private int[] itemYs;
    private int[] itemXs;
    private int edgePadding;
    /**
     * The maximum size of the grid.
     */
    int defaultMaxGridSize = 6;
    /**
     * The grid size currently in use.
     */
    int maxGridSize = defaultMaxGridSize;
    /**
     * The items belonging to the section (or tab)
     */
    private List<DatasetRecord> sectionRecords = new ArrayList<DatasetRecord>();
    /**
     * Parallel to datasets and sectionRecords: entry i is the configuration that owns dataset i.
     */
    private List<PluginScanner.AppsiConfiguration> configurations = new ArrayList<PluginScanner.AppsiConfiguration>();
    private List<PluginScanner.Dataset> datasets = new ArrayList<PluginScanner.Dataset>();
    /**
     * The uris of the sections
     */
    private List<Uri> sectionUris = new ArrayList<Uri>();
    /**
     * The items drawn for each section
     */
    List<List<SidebarItem>> itemsPerSection = new ArrayList<List<SidebarItem>>();
    /**
     * Flags for each section
     */
    private SparseBooleanArray flags = new SparseBooleanArray(8);
    /**
     * Created in init, so hoverRunnable runs on the looper of the thread that built the view.
     */
    private Handler handler;
    /**
     * A list of layers, one for each section (or tab)
     */
    private final List<CircleIconLayer> sectionLayers = new ArrayList<CircleIconLayer>();
    /**
     * The index of the layer that is selected (pushed into view)
     */
    int selectedIndex = -1;
    /**
     * A reusable rectangle for hit testing
     */
    Rect hitRect = new Rect();
    /**
     * This maps the sectionUri to the index of the section
     */
    Map<Uri, Integer> sectionIndexByUri = new HashMap<Uri, Integer>();
    private DisplayMetrics displayMetrics;
    private Paint paint = new Paint();
    private boolean landscape;
    /**
     * When false, items flagged hidden are left out of the panel and no long-hover timer is
     * started.
     */
    private boolean quickItemsEnabled;
    /**
     * The uri of the section last filled into the panel. setData clears it.
     */
    private Uri highlightedSectionUri;
    /**
     * Package-visible so ReleaseHintRunnable can check whether an item is still highlighted when
     * it runs.
     */
    SidebarItem highlightedQuickItem;
    private Bitmap addIcon;

    public SectionDragView(Context context) {
        super(context);
        init(context);
    }

    boolean isOverAddHint() {
        return overAddHint;
    }

    Uri getHighlightedSection() {
        return highlightedSectionUri;
    }

    public boolean isLongHovering() {
        return longHovering;
    }

    public SidebarItem getHighlightedQuickItem() {
        return highlightedQuickItem;
    }

    private void init(Context context) {

        // Everything below depends on the display density and resources, so init runs from the
        // constructor before any size or draw callback.
        displayMetrics = context.getResources().getDisplayMetrics();

        density = displayMetrics.density;

        dotSize = (int) context.getResources().getDimension(R.dimen.swype_layout_dot_size);
        // 16 dp of padding at each end of the dot row, e.g. 32 px at density 2.
        edgePadding = (int) (16 * density);


        dragDotsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drag_dots);
        addIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cab_add_favorite);
        // The grid size from resources replaces the field's default of 6 and is also the size the
        // panel is built with.
        defaultMaxGridSize = context.getResources().getInteger(R.integer.default_max_grid_size);
        maxGridSize = defaultMaxGridSize;
        favoritesPanel = new SidebarFavoritesPanel(context, defaultMaxGridSize);
        // Registration with both loaders is what makes onBitmapLoaded and onLoadFinished get
        // called.
        ThumbnailLoader.addListener(this);

        handler = new Handler();

        SidebarContentLoader.addListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Orientation is taken from the view's own aspect; equal sides count as portrait.
        landscape = w > h;
        favoritesPanel.layoutGrid(w, h, dotSize, landscape);
        // Forces a new layout of the section dots for the new size, then selects section 0 again
        // through populateLayers.
        sectionsLaidOut = false;
        sectionLayers.clear();
        selectedIndex = -1;
        populateLayers(null, true);

        // setPosition takes the top-left corner. With dotSize 48, hintOffset is 72, so the icon
        // sits 72 px from the right and bottom edges, leaving a 24 px margin.
        int hintOffset = (int) (dotSize * 1.5f);
        hintLayer = new CircleIconLayer(this);
        hintLayer.setTint(0xffff8800);
        hintLayer.setIcon(addIcon, dotSize);
        hintLayer.setPosition(getWidth() - hintOffset, getHeight() - hintOffset);
    }

    @Override
    public boolean onBitmapLoaded(String resourceKey, String resourceUri, boolean forceReload,
                                  Bitmap bitmap) {
        // Only forced reloads, as the panel requests them, are applied, and only to cells that
        // have no bitmap yet, so a bitmap already shown is never replaced.
        if (forceReload) {
            int size = favoritesPanel.cells.size();
            for (int i = 0; i < size; i++) {
                ThumbnailLayer layer = favoritesPanel.cells.get(i);
                if (resourceKey.equals(layer.sourceKey)) {
                    if (layer.bitmap == null) {
                        layer.setBitmap(bitmap);
                        Invalidator.invalidateView(this);
                    }
                }
            }

        }

        // The result is false in every case.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.BLUE);
        super.onDraw(canvas);

        // The dataset count is read so that a hovered index equal to it counts as no hover.
        int size = datasets.size();
        int hoveredChild = drawSectionLayers(canvas);

        // The hint dot animates on its own. Its rect is non-null only while its fade runs, so only
        // that area is queued for another redraw.
        RectF rect = hintLayer.drawFrame(canvas);

        if (rect != null) {
            Invalidator.invalidateArea(this, (int) rect.left, (int) rect.top, (int) rect.right,
                    (int) rect.bottom);
        }
        overAddHint = hintLayer.isInside();

        // A hovered dot selects its section. With no dot hovered, selectSection(-1) returns at
        // once, so the last selection stays in place rather than being cleared.
        if (hoveredChild != -1 && hoveredChild != size) {
            selectSection(hoveredChild);
        } else {
            selectSection(-1);
        }

        // The panel is drawn last, over the dots, after this frame's selection may have refilled
        // its items.
        drawFavoritesPanel(canvas);
    }

    private void drawFavoritesPanel(Canvas canvas) {
        // The panel gets the current hover point on every frame, so its selected item follows the
        // pointer.
        favoritesPanel.setTouchPoint(hoverX, hoverY);

        if(longHovering) {
            favoritesPanel.highlightedItem = highlightedQuickItem;
        } else {
            favoritesPanel.highlightedItem = null;
        }

        RectF rect = favoritesPanel.drawFrame(canvas);

        if (rect != null) {
            invalidateRect(rect);
        }

        // The panel decides which item is selected; this view only compares it with the previous
        // frame's item to detect a change.
        SidebarItem oldQuickItem = highlightedQuickItem;
        highlightedQuickItem = favoritesPanel.getSelectedItem();
        // the highlighted item has changed, restart the timer
        if(oldQuickItem != highlightedQuickItem) {
            handler.removeCallbacks(hoverRunnable);
            longHovering = false;
            if(highlightedQuickItem != null && quickItemsEnabled) {
                // For example, resting on one item for 1000 ms runs ReleaseHintRunnable, while
                // moving to another item sooner cancels it and starts a new wait.
                handler.postDelayed(hoverRunnable, 1000);
            }
        }
    }

    public void setOnLongHoverListener(LongHoverListener listener) {
        this.longHoverListener = listener;
    }

    /**
     * Highlights the layer at index, unhighlights all others and refills the panel with that
     * section's items. An index of -1, one past the layers or the current index is ignored.
     * Callers that need a refresh, such as onLoadFinished, first reset selectedIndex to -1.
     */
    void selectSection(int index) {
        if (index == -1 || index >= sectionLayers.size()) {
            return;
        }
        if (index == selectedIndex) {
            return;
        }
        if (index != -1) {
            int size = sectionLayers.size();
            for (int i = 0; i < size; i++) {
                if (i != index) {
                    sectionLayers.get(i).setHighlighted(false);
                }
            }
            CircleIconLayer layer = sectionLayers.get(index);
            selectedLayer = layer;
            layer.setHighlighted(true);
        }

        selectedIndex = index;
        Invalidator.invalidateView(this);

        if (index != -1) {
            favoritesPanel.setTouchPoint(hoverX, hoverY);
            // The grid is laid out again for the current size before its items are cleared and
            // added back.
            favoritesPanel.layoutGrid(getWidth(), getHeight(), dotSize, landscape);
            favoritesPanel.clearItems();
            highlightedSectionUri = sectionUris.get(index);
            List<SidebarItem> items = itemsPerSection.get(index);
            // A section has no items until its cache has data. onLoadFinished then stores them and
            // reselects the section.
            if (items != null) {
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    SidebarItem item = items.get(i);
                    if(item != null) {
                        // Section entries never go into the panel. Hidden items go in only when
                        // quick items are enabled, and null entries are skipped.
                        if (item.isSectionItem()) {
                            continue;
                        }
                        if (quickItemsEnabled || !item.hidden) {
                            favoritesPanel.addItem(item);
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds one CircleIconLayer per dataset, spaced evenly between the edge paddings, then
     * optionally selects a section. While the view has no width it returns early and leaves
     * sectionsLaidOut false, so a later call retries. With automaticChange it selects the
     * hotspot's section, or section 0 when the hotspot is null.
     */
    private void populateLayers(Hotspot hotspot, boolean automaticChange) {
        if (!sectionsLaidOut) {
            int size = datasets.size();
            itemYs = new int[size];
            itemXs = new int[size];


            int width = getWidth();
            if (width == 0) {
                return;
            }
            sectionsLaidOut = true;

            if (landscape) {
                int height = getHeight() - (edgePadding * 2);
                // Example: view height 864 and padding 32 give height 800. With dotSize 48 and 5
                // sections, space is 160 and maxDots is 16, so there is no overflow. The first top
                // is (160 - 48) / 2 + 32 = 88, and the later dots follow at 248, 408 and so on.
                int space = size == 0 ? height : (height / size);
                int maxDots = height / dotSize;
                boolean overflow = maxDots < size;
                if (overflow) {
                    space = height / maxDots;
                }
                int top = (space - dotSize) / 2;

                top += edgePadding;
                for (int i = 0; i < size; i++) {
                    PluginScanner.AppsiConfiguration config = configurations.get(i);
                    PluginScanner.Dataset dataset = datasets.get(i);
                    CircleIconLayer layer = new CircleIconLayer(this);

                    Bitmap bitmap = dataset.getIcon();
                    if (bitmap == null) {
                        bitmap = config.getIcon();
                    }
                    layer.setIcon(bitmap, dotSize);

                    layer.setTint(0xff99cc00);
                    // Dots past the first maxDots go at x = width - 1.5 dotSize. Their y is the
                    // running top minus the view height plus half a dot.
                    if (overflow && i >= maxDots) {
                        itemXs[i] = getWidth() - (dotSize / 2) - dotSize;
                        itemYs[i] = top - getHeight() + (dotSize / 2);
                    } else {
                        // Regular dots sit half a dot in from the left edge and step down by
                        // space.
                        itemXs[i] = (dotSize / 2);
                        itemYs[i] = top;
                    }

                    layer.setPosition(itemXs[i], itemYs[i]);
                    sectionLayers.add(layer);
                    top += space;
                }
            } else {

                // Portrait mirrors the landscape layout along the width. Regular dots sit half a
                // dot below the top edge and step right by space.
                width -= (edgePadding * 2);
                int space = size == 0 ? width : (width / size);
                int maxDots = width / dotSize;
                boolean overflow = maxDots < size;
                if (overflow) {
                    space = width / maxDots;
                }
                int left = (space - dotSize) / 2;
                left += edgePadding;
                for (int i = 0; i < size; i++) {
                    PluginScanner.AppsiConfiguration config = configurations.get(i);
                    PluginScanner.Dataset dataset = datasets.get(i);
                    Bitmap bitmap = dataset.getIcon();
                    if (bitmap == null) {
                        bitmap = config.getIcon();
                    }
                    CircleIconLayer layer = new CircleIconLayer(this);
                    layer.setIcon(bitmap, dotSize);
                    layer.setTint(0xff99cc00);
                    // Dots past maxDots go at y = height - 1.5 dotSize. Their x is the running
                    // left minus the view width plus half a dot.
                    if (overflow && i >= maxDots) {
                        itemYs[i] = getHeight() - (dotSize / 2) - dotSize;
                        itemXs[i] = left - getWidth() + (dotSize / 2);
                    } else {
                        itemYs[i] = (dotSize / 2);
                        itemXs[i] = left;
                    }

                    layer.setPosition(itemXs[i], itemYs[i]);
                    sectionLayers.add(layer);
                    left += space;
                }

            }
        }

        // When the hotspot is not found, indexOf gives -1, which selectSection ignores.
        if (hotspot != null && automaticChange) {
            int index = sectionRecords.indexOf(hotspot);
            selectSection(index);
        } else if (automaticChange) {
            selectSection(0);
        }
    }

    /**
     * Lays out the dots if needed without touching the selection, then draws each one and queues a
     * redraw of any still animating. The result is the index of the last dot containing the hover
     * point, or -1.
     */
    private int drawSectionLayers(Canvas canvas) {
        populateLayers(null, false);
        int size = sectionLayers.size();
        int hoveredChild = -1;
        for (int i = 0; i < size; i++) {

            CircleIconLayer layer = sectionLayers.get(i);
            RectF rect = layer.drawFrame(canvas);
            if (rect != null) {
                invalidateRect(rect);
            }
            if (layer.isInside()) {
                hoveredChild = i;
            }
        }
        return hoveredChild;
    }

    private void invalidateRect(RectF rect) {
        // The float bounds are truncated to ints before the area is invalidated.
        Invalidator.invalidateArea(this, (int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public void onLoadFinished(Uri uri) {
        // Uris that setData did not register are ignored.
        if (sectionIndexByUri.containsKey(uri)) {
            int index = sectionIndexByUri.get(uri);
            List<SidebarItem> items = UriItemsCache.getInstance().getItems(uri);
            itemsPerSection.set(index, items);
            // Reselects the section when it is the selected one, or when nothing is selected and
            // it is the first section, so the panel shows the new items.
            if (selectedIndex == index
                    || (selectedIndex == -1 && index == 0)) {
                // Cleared so that selectSection does not skip the unchanged index.
                selectedIndex = -1;
                selectSection(index);
            }
            invalidate();
        }
    }

    @Override
    public void onLoadStarted(Uri uri) {
    }

    /**
     * Resets all section state and rebuilds it from records. Always returns true.
     */
    public boolean setData(boolean quickItemsEnabled, List<DatasetRecord> records,
                           List<PluginScanner.AppsiConfiguration> configurations,
                           Uri datasetUri) {
        this.quickItemsEnabled = quickItemsEnabled;
        datasets.clear();
        this.configurations.clear();
        sectionRecords.clear();
        itemsPerSection.clear();
        flags.clear();
        selectedIndex = -1;
        overAddHint = false;
        sectionsLaidOut = false;
        sectionLayers.clear();
        sectionUris.clear();
        sectionIndexByUri.clear();
        highlightedSectionUri = null;

        // Sorting happens in place, so the caller's list is reordered and section order follows
        // uri order.
        Collections.sort(records, new UriComparator(this));
        int size = records.size();
        int counter = 0;
        UriItemsCache cache = UriItemsCache.getInstance();
        for (int i = 0; i < size; i++) {
            DatasetRecord record = records.get(i);
            PluginScanner.Dataset foundDataset = null;
            PluginScanner.AppsiConfiguration foundConfig = null;

            // Records with no matching dataset, and datasets with no section, are skipped. The
            // parallel per-section lists therefore stay aligned, and counter counts only kept
            // sections.
            Object obj[] = findDataset(configurations, record);
            if (obj == null) {
                foundDataset = null;
            } else {
                foundDataset = (PluginScanner.Dataset) obj[1];
            }

            if (foundDataset != null) {


                PluginScanner.Section section;

                // With quick items on, each dataset's favorites section is used; otherwise its
                // recent section is used.
                if (quickItemsEnabled) {
                    section = SectionLookup.favoritesSection(foundDataset);
                } else {
                    section = SectionLookup.recentSection(foundDataset);
                }

                // Skipped before anything is added, so no list gets an entry for this record.
                if (section == null) {
                    continue;
                }
                foundConfig = (PluginScanner.AppsiConfiguration) obj[0];

                datasets.add(foundDataset);

                sectionRecords.add(record);
                this.configurations.add(foundConfig);


                // Any cached items show at once; onLoadFinished replaces them when a load for this
                // uri ends.
                List<SidebarItem> cachedItems = cache.getItems(section.getUri());
                sectionUris.add(section.getUri());
                // The section index is counter, not i, because skipped records leave gaps in i.
                // For example, if record 1 has no section, record 2 becomes section 1.
                sectionIndexByUri.put(section.getUri(), counter);
                DependencyMonitor monitor = DependencyMonitor.getInstance(getContext());
                // A load starts only when the section has no title and no load for its uri is
                // already running.
                if (section.getTitle() == null
                        && !SidebarContentLoader.isLoading(section.getUri())) {
                    Loadable loadable =
                            monitor.createSectionLoader(counter, section, foundDataset,
                                    foundConfig.getIcons());
                    // The position passed is the product of the two grid sizes, e.g. 36 when both
                    // are 6.
                    loadable.setPosition(maxGridSize * defaultMaxGridSize);
                    try {
                        // A LoaderException is swallowed, so the section keeps whatever items were
                        // cached.
                        loadable.load();
                    } catch (LoaderException e) {
                        // do nothing
                    }
                }

                itemsPerSection.add(cachedItems);

                counter++;
            }
        }
        // lay out the section layers and select the first section
        if (!datasets.isEmpty()) {
            // Kept at -1 so that selecting section 0 in populateLayers is not skipped as
            // unchanged.
            selectedIndex = -1;
            populateLayers(null, true);
        }
        invalidate();
        return true;
    }

    /**
     * Returns {configuration, dataset} for the first dataset whose uri equals the record's uri.
     * Returns null for a null uri or when nothing matches.
     */
    private Object[] findDataset(List<PluginScanner.AppsiConfiguration> configurations,
                                 DatasetRecord record) {
        Uri uri = record.uri;
        if (uri == null) {
            return null;
        }
        int size = configurations.size();
        // In a linear search over every configuration's datasets, a uri listed twice resolves to
        // the configuration that comes first.
        for (int i = 0; i < size; i++) {
            PluginScanner.AppsiConfiguration configuration = configurations.get(i);
            List<PluginScanner.Dataset> datasets = configuration.getDatasets();
            int datasetSize = datasets.size();
            for (int j = 0; j < datasetSize; j++) {
                PluginScanner.Dataset dataset = datasets.get(j);
                if (uri.equals(dataset.getUri())) {
                    return new Object[]{configuration, dataset};
                }
            }
        }

        return null;
    }

    void setHoverPosition(int x, int y) {
        // Invalidates the spinner area at both the old and the new point, so the old image is
        // erased and the new one drawn. Nothing is invalidated when the point is unchanged.
        if (hoverX != x || hoverY != y) {
            invalidateHoverDot(hoverX, hoverY);
            invalidateHoverDot(x, y);
            hoverX = x;
            hoverY = y;
        }
    }

    private void invalidateHoverDot(int x, int y) {
        int w = dragDotsBitmap.getWidth();
        int h = dragDotsBitmap.getHeight();
        // The area reaches a whole bitmap size beyond the bitmap's top-left corner. For example, a
        // 40 px bitmap at (100, 100) gives l = t = 80 and invalidates (40, 40)-(121, 121), which
        // leaves room for the rotation.
        int l = x - (w / 2);
        int t = y - (h / 2);
        Invalidator.invalidateArea(this, l - w, t - h,
                l + w + 1, t + h + 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draws the drag-dots bitmap centred on the hover point, on top of the view's own drawing,
        // turning once every 1.8 s.
        super.dispatchDraw(canvas);
        int w = dragDotsBitmap.getWidth() / 2;
        int h = dragDotsBitmap.getHeight() / 2;
        int l = hoverX - w;
        int t = hoverY - h;
        long time = System.currentTimeMillis();
        // For example, 900 ms into a cycle gives 180 degrees.
        float degrees = (time % 1800L) / 1800f * 360;
        canvas.save();
        canvas.translate(l, t);
        // Moving to the centre, rotating and moving back turns the bitmap about its own centre
        // rather than its corner.
        canvas.translate(w, h);
        canvas.rotate(degrees);
        canvas.translate(-w, -h);
        canvas.drawBitmap(dragDotsBitmap, 0, 0, null);
        canvas.restore();
        // Invalidating its own area on every pass keeps the spinner redrawing while the view is
        // shown.
        Invalidator.invalidateArea(this, l, t, l + (w * 2) + 1, t + (h * 2) + 1);
    }

    /**
     * Draws a circle in tint with a white outline inside the size-by-size square at (x, y), with
     * the bitmap centred in it. It returns whether the touch point lies in that square, so the
     * square's corners count as hits too. tempRect and paint belong to the caller and are
     * overwritten.
     */
    static boolean drawDot(Context context,
                           Canvas canvas, Bitmap bitmap, int x,
                           int y, int tint, int size, Rect tempRect, int touchX, int touchY,
                           Paint paint) {
        int half = size / 2;

        tempRect.set(x, y, x + size, y + size);
        boolean hitDetected = tempRect.contains(touchX, touchY);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(tint);
        // The fill pass also strokes 2.5 dp wide on the same radius, so the tint reaches a little
        // past the 1.5 dp white ring drawn next.
        paint.setStrokeWidth(2.5f * LauncherApplication.getDisplayDensity(context));
        canvas.drawCircle(x + half, y + half, half, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f * LauncherApplication.getDisplayDensity(context));
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x + half, y + half, half, paint);

        // With a null bitmap only the two circles are drawn.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap,
                    x + half - (bitmap.getWidth() / 2),
                    y + half - (bitmap.getHeight() / 2),
                    paint);
        }

        return hitDetected;
    }

    public void cancelHover() {
        // Only stops a pending hint; longHovering keeps its value.
        handler.removeCallbacks(hoverRunnable);
    }
}
