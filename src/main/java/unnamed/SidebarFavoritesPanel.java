/*
 * Draws a translucent grid of favorite thumbnails and tracks which one lies under the touch point.
 * Callers size it with layoutGrid, fill it with clearItems and addItem, and feed it setTouchPoint.
 * Each drawLayer call builds cells from the items once per clearItems, draws them and finds the
 * touched cell. When the selection changes, it animates the cells and swaps the title overlay and
 * auxiliary image. Every drawn layer adds its changed area to a dirty rectangle, which drawLayer
 * returns.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.valvoria.appsi.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
class SidebarFavoritesPanel extends AnimatedLayer {

    private final int iconSize;
    BitmapCache thumbnailCache;
    /**
     * True once cells have been built from items; clearItems resets it so the next draw rebuilds
     * them.
     */
    private boolean populated;
    public SidebarItem highlightedItem;
    private int offsetX;
    private int offsetY;
    int width;
    int height;
    private int labelTop;
    private List<SidebarItem> items = new ArrayList<SidebarItem>();
    /**
     * One ThumbnailLayer per item, in items order, so a cell index is also an item index.
     */
    final List<ThumbnailLayer> cells = new ArrayList<ThumbnailLayer>();
    private final Context context;
    private int touchX;
    private int touchY;

    /**
     * Union of the areas changed in the current frame, in canvas coordinates; it is emptied at the
     * start of each drawLayer.
     */
    private final RectF dirtyRect = new RectF();

    private final List<TextLayer> overlays = new ArrayList<TextLayer>();

    int columns;
    int rows;

    private final DisplayMetrics metrics;
    private Rect tmpRect = new Rect();

    private final Paint fillPaint = new Paint();

    private RectF bounds = new RectF();
    private Rect cellRect = new Rect();

    private final Paint textPaint = new Paint();
    private SidebarItem selectedItem;
    private Bitmap itemBitmap;
    /**
     * Index of the cell under the touch point at the last draw, or -1 for none.
     */
    private int selectedIndex = -1;
    private Paint filterPaint;
    private final String addLabel;
    private final Bitmap addIcon;

    private int cornerRadius;

    public SidebarFavoritesPanel(Context context, int gridSize) {
        this.context = context;
        this.thumbnailCache = BitmapCache.getInstance(context);

        Resources resources = context.getResources();
        addIcon = BitmapFactory.decodeResource(resources,
                R.drawable.sidebar_favorite_add);
        iconSize = (int) resources.getDimension(R.dimen.small_icon);
        addLabel = context.getString(R.string.sidebar_add_favorite);
        metrics = resources.getDisplayMetrics();
        // Five density-independent pixels, e.g. 10 px at density 2.
        cornerRadius = (int) (5.0f * metrics.density);

        // The grid is square, so gridSize 3 holds at most 9 items.
        columns = gridSize;
        rows = gridSize;
    }

    /**
     * Defines the size of the panel and the offset at which it is drawn on the canvas.
     */
    public void layoutGrid(int viewWidth, int viewHeight, int padding,
            boolean landscape) {
        // With padding 40 in landscape, width is viewWidth minus 140 and height is viewHeight
        // minus 20, and the panel is drawn at x 70, y 10. Portrait swaps the roles of the two
        // axes.
        if (landscape) {
            width = (int) (viewWidth - (padding * 3.5));
            height = viewHeight - padding / 2;

            offsetY = padding / 4;
            offsetX = (int) (padding * 1.75);
        } else {
            height = (int) (viewHeight - (padding * 3.5));
            width = viewWidth - padding / 2;
            offsetX = padding / 4;
            offsetY = (int) (padding * 1.75);
        }

        // The bottom 40 dp is kept for the title overlay; cells fill only the area above labelTop.
        labelTop = height - (int) (metrics.density * 40);
    }

    /**
     * Adds an entry to the panel, unless all cells are already taken.
     */
    public void addItem(SidebarItem item) {
        int cellCount = rows * columns;
        // Items beyond rows times columns are dropped. Cells are built only on the first draw
        // after clearItems, so items added after that draw appear only once the panel is cleared
        // and refilled.
        if (items.size() < cellCount) {
            this.items.add(item);
        }
    }

    /**
     * Sets the touch point used to determine the selected cell.
     */
    public void setTouchPoint(int x, int y) {
        // Given in the canvas space of drawLayer; cells subtract offsetX and offsetY to test it
        // against the panel.
        touchX = x;
        touchY = y;
    }

    public SidebarItem getSelectedItem() {
        return selectedItem;
    }

    @Override
    protected RectF drawLayer(Canvas canvas, float progress, boolean active) {
        dirtyRect.setEmpty();

        // Everything below is drawn in panel coordinates. Because restore undoes the translation,
        // each dirty rectangle is shifted back by the offset before it is merged.
        canvas.save();

        canvas.translate(offsetX, offsetY);

        // draw the background
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(0xBF000000);
        bounds.set(0, 0, width, height);
        // Rounded corners are drawn only on a hardware accelerated canvas; otherwise the
        // background and its white outline use plain rectangles.
        if (SdkFlags.isHardwareAccelerated(canvas)) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        } else {
            canvas.drawRect(bounds, fillPaint);
        }

        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(Color.WHITE);
        if (SdkFlags.isHardwareAccelerated(canvas)) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        } else {
            canvas.drawRect(bounds, fillPaint);
        }

        // The touched index is applied before the overlays are drawn, so a title added for a new
        // selection appears in the same frame.
        int newIndex = drawCells(canvas, items, highlightedItem);

        selectIndex(newIndex);

        drawOverlays(canvas);

        if (itemBitmap != null) {
            // Places the selected item's auxiliary image in the bottom right, inset by half an
            // icon from the right and a sixth of an icon from the bottom.
            int x = width - itemBitmap.getWidth() - iconSize / 2;
            int y = height - itemBitmap.getHeight() - iconSize / 6;
            canvas.drawBitmap(itemBitmap, x, y, null);
        }

        canvas.restore();

        RectF result = null;
        // Returns null only when nothing changed and the layer is not active; an active layer
        // returns the rectangle even when it is empty.
        if (!dirtyRect.isEmpty()) result = dirtyRect;
        else if (active) result = dirtyRect;

        return result;
    }

    private void drawOverlays(Canvas c) {
        // Walks backwards so that removing a finished overlay does not skip the next entry; each
        // finished overlay is reset after removal.
        for (int i = overlays.size() - 1; i >= 0; i--) {
            final TextLayer l = overlays.get(i);
            RectF r = l.drawFrame(c);
            if (r != null) {
                r.offset(offsetX, offsetY);
                expandDirty(r);
            }
            if (l.isDone()) {
                overlays.remove(i);
                l.reset();
            }
        }
    }

    public void clearItems() {
        items.clear();
        populated = false;
    }

    private void addCell(int i, List<SidebarItem> items, int cellWidth, int cellHeight) {
        // Cells fill row by row: with 3 columns, item 4 sits at column 1, row 1, i.e. at
        // (cellWidth, cellHeight).
        int cellX = i % columns;
        int cellY = i / columns;

        SidebarItem item = items.get(i);

        // A missing bitmap is queued for loading when the item has an icon uri prefix; the cell is
        // still created, with a null source.
        Bitmap bitmap = thumbnailCache.get(item.iconUriPrefix, item.externalId, true);

        if (bitmap == null && item.iconUriPrefix != null) {
            ThumbnailLoader.enqueue(context, item, true);
        }
        ThumbnailLayer layer = new ThumbnailLayer();

        layer.setSize(cellWidth, cellHeight);
        layer.setPosition(cellX * cellWidth, cellY * cellHeight);
        layer.setSource(bitmap, iconSize, item.externalId);

        cells.add(layer);
    }

    private boolean drawCell(Canvas canvas, ThumbnailLayer cell, int i,
            int cellWidth, int cellHeight, SidebarItem highlightedItem) {
        cell.setOffset(
                touchX - offsetX,
                touchY - offsetY);

        // Matched by reference, so only the very same item object is highlighted.
        boolean highlighted = this.items.get(i) == highlightedItem;

        // One color filter paint is created on first use and shared by every cell for its
        // highlighted look.
        if (filterPaint == null) {
            filterPaint = new Paint();
            filterPaint.setColorFilter(new PorterDuffColorFilter(0x7FFF0000, PorterDuff.Mode.SRC_ATOP));
        }
        int cellX = i % columns;
        int cellY = i / columns;

        cellRect.set(
                cellX * cellWidth,
                cellY * cellHeight,
                cellX * cellWidth + cellWidth,
                cellY * cellHeight + cellHeight);

        // Hit test in panel coordinates. Touch (170, 60) with offset (70, 10) tests (100, 50),
        // which falls in column 1 when cells are 100 wide, since a Rect's left edge is inclusive.
        final boolean contains = cellRect.contains(touchX - offsetX, touchY - offsetY);

        cell.setHighlight(highlighted, filterPaint);

        RectF r = cell.drawFrame(canvas);
        if (r != null) {
            r.offset(offsetX, offsetY);
            expandDirty(r);
        }

        return contains;
    }

    private int drawCells(Canvas canvas, List<SidebarItem> items, SidebarItem highlightedItem) {
        final int count = items.size();
        // Integer division drops leftover pixels: width 305 with 3 columns gives cells 101 wide.
        final int cellWidth = width / columns;
        final int cellHeight = labelTop / rows;
        if (!populated) {
            cells.clear();
            populated = true;
            for (int i = 0; i < count; i++) {
                addCell(i, items, cellWidth, cellHeight);
            }
        }

        final int cellCount = cells.size();

        int index = -1;
        // Two passes draw idle cells first and animating cells last, so the animating ones end up
        // on top. If several cells contain the touch, the last one drawn wins.
        for (int i = 0; i < cellCount; i++) {
            ThumbnailLayer cell = cells.get(i);
            if (cell.isActive()) continue;
            if (drawCell(canvas, cell, i, cellWidth, cellHeight, highlightedItem))
                index = i;
        }

        for (int i = 0; i < cellCount; i++) {
            ThumbnailLayer cell = cells.get(i);
            if (!cell.isActive()) continue;
            if (drawCell(canvas, cell, i, cellWidth, cellHeight, highlightedItem))
                index = i;
        }

        return index;
    }

    private void expandDirty(RectF r) {
        dirtyRect.union(r);
    }

    /**
     * Acts only when the selection changes. Every other cell and every overlay runs its reverse
     * animation, and the new cell starts forward. A new title overlay is added for the selected
     * item. -1 clears the selected item and its image.
     */
    private void selectIndex(int newIndex) {
        if (selectedIndex != newIndex) {
            selectedIndex = newIndex;
            final int count = cells.size();
            for (int i = 0; i < count; i++) {
                if (i != newIndex) cells.get(i).reverse();
            }
            if (newIndex != -1) {
                cells.get(newIndex).start();
            }

            final int overlayCount = overlays.size();
            for (int i = 0; i < overlayCount; i++) {
                overlays.get(i).reverse();
            }

            if (newIndex != -1) {
                selectedItem = items.get(newIndex);
                if (selectedItem != null) {
                    itemBitmap = selectedItem.auxiliaryImage;

                    String text = selectedItem.title;

                    if (text != null) {
                        TextLayer layer = new TextLayer(metrics);
                        layer.setText(text);
                        layer.setTextX(iconSize / 2);
                        final float textAreaSize = metrics.scaledDensity * 18;
                        final float padding = metrics.density * 20;
                        layer.setTextSize(textAreaSize);
                        // ascent() is negative, so the anchor is padding minus the ascent height.
                        // With labelTop 300, height 380 and anchor 20, the offset is 300 + (380 -
                        // 300 - 20) / 2 = 330.
                        float virtualTextBottomAnchor = textPaint.ascent() + padding;
                        int offset = labelTop + (int) ((height - labelTop - virtualTextBottomAnchor) / 2);
                        layer.setLayout(
                                0,
                                offset,
                                width,
                                height);
                        overlays.add(layer);
                        layer.start();
                    }
                } else {
                    itemBitmap = null;
                }
            } else {
                selectedItem = null;
                itemBitmap = null;
            }
        }
    }
}
