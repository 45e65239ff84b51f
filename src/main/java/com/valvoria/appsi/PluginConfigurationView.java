package com.valvoria.appsi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvoria.appsi.plugins.PluginScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import unnamed.Hotspot;
import unnamed.HotspotGeometry;
import unnamed.HotspotPositionComparator;
import unnamed.HotspotPositionListener;
import unnamed.Refreshable;
import unnamed.PluginPopupListener;
import unnamed.SlidingLayoutParams;
import unnamed.ViewFadeOutTask;

/**
 * Lays out one view per hotspot in two half-width columns, left when the params say selected (or
 * focusable while dragging) and right otherwise, plus an optional popup centred across the width.
 * Item tops and heights are kept in pixels in the layout params and turned back into fractions by
 * commitPositions.
 */
public class PluginConfigurationView extends ViewGroup implements View.OnClickListener, View.OnLongClickListener, HotspotPositionListener, PluginPopupListener {


    /**
     * Sorts each side so findFreeSlot can walk the items from top to bottom.
     */
    private final static Comparator<Hotspot> positionComparator = new HotspotPositionComparator();

	private Display display;

	public PluginPopup popup;
	public boolean popupShown;
    public boolean popupPinned;

    int dragLeft;
    int dragTop;

    int deltaX;
    int deltaY;

    int grabOffsetX;
    int grabOffsetY;

    boolean leftSide;

    View draggedView;
    Bitmap dragBitmap;

	private LayoutInflater inflater;

	private int edgeMargin;
	private int itemWidth;
	private final List<Hotspot> items = new ArrayList<Hotspot>();

	private int touchDownX;
	private int touchDownY;

    Refreshable popupShownListener;



	boolean interactive = true;

    /** guards against re-entrant calls of onYPositionChanged while a size is being applied
     */
	boolean layoutBusy;

    boolean dragging;
	/**
	 * Lets onYPositionChanged and startDrag find the full item view from a Hotspot.
	 */
	private final Map<Hotspot, View> viewsByItem = new WeakHashMap<>();

	void initMetrics() {
		this.display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// 300 dp, e.g. 600 px at density 2.
		this.itemWidth = (int) (300 * LauncherApplication.getDisplayDensity(getContext()));
		this.edgeMargin = (int) (20 * LauncherApplication.getDisplayDensity(getContext()));
	}

	public PluginConfigurationView(Context context) {
		super(context);
		initMetrics();
	}

	public PluginConfigurationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMetrics();
	}

	public PluginConfigurationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMetrics();
	}

    public void setPluginPopupShownListener(Refreshable l) {
        this.popupShownListener = l;
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();

		int height = b - t;
		int width = r - l;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			SlidingLayoutParams lp = (SlidingLayoutParams) child.getLayoutParams();

			if (changed) {
				lp.setSlot(height);
			}

			if (lp.visible) {
				// Centres the popup, e.g. (1080 - 600) / 2 = 240 px on each side.
				edgeMargin = (getWidth() - itemWidth) / 2;
				int itemLeft = edgeMargin;
				int itemTop = lp.minWidth;
				child.layout(itemLeft, itemTop, itemLeft + itemWidth, itemTop + child.getMeasuredHeight());
			} else {
				// While dragging, focusable and rowSpan hold the tentative side and top. Otherwise
				// selected and minHeight hold the committed ones.
				if (dragging) {
					// we are dragging

					if (lp.focusable) {
						// left side
						int left = 0;
						int top = lp.rowSpan;
						int bottom = top + lp.priority;
						int right = left + child.getMeasuredWidth();
						child.layout(left, top, right, bottom);
					} else {
						// right side
						int right = width;
						int left = right - child.getMeasuredWidth();
						int top = lp.rowSpan;
						int bottom = top + lp.priority;
						child.layout(left, top, right, bottom);
					}
				} else {
					if (lp.selected) {
						// left side
						int left = 0;
						int top = lp.minHeight;
						int bottom = top + lp.priority;
						int right = left + child.getMeasuredWidth();
						child.layout(left, top, right, bottom);
					} else {
						// right side
						int right = width;
						int left = right - child.getMeasuredWidth();
						int top = lp.minHeight;
						int bottom = top + lp.priority;
						child.layout(left, top, right, bottom);
					}
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Context context = getContext();
        int count = getChildCount();
		int height = getMeasuredHeight();

        float displayDensity = LauncherApplication.getDisplayDensity(context);
        int smallEdgeMargin = (int) (5 * displayDensity);
        for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			SlidingLayoutParams lp = (SlidingLayoutParams) child.getLayoutParams();
			int h;
			if (lp.visible) {
				// put the popup on the center
				int w = this.itemWidth;
				h = (int) (80 * displayDensity);
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			} else {
				// take the initial slot from the item only once

                Hotspot item = (Hotspot) child.getTag();
                // Fractions are turned into pixels on the first measure only, so later measures
                // don't overwrite dragged positions. E.g. parent 1000 px, item.yPosition 0.2 and
                // height 0.31 give top 200 and height 310.
                if (item != null && !lp.pinned) {
                    lp.minHeight = (int) (height * item.yPosition);
                    lp.priority = (int) (height * item.height);
                    lp.pinned = true;
				}
				int width = getMeasuredWidth() / 2 - smallEdgeMargin;
				h = lp.priority;
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			}
		}
	}

    private final Map<Hotspot, HotspotGeometry> positionsByItem = new HashMap<>();

	/**
	 * Replaces the whole list and rebuilds every child view.
	 */
	public void setItems(List<Hotspot> items, boolean animate, long animId) {
		this.items.clear();
		this.items.addAll(items);
        populateItems(animate, animId);
	}

    /** create a view for an item, add it to this view and register this view as the item's listener
     */
    private View createItemView(Hotspot item) {
        View itemView = inflater.inflate(R.layout.plugin_view, this, false);

        View positionIndicatorLeft = itemView.findViewById(R.id.position_indicator_left);
        View positionIndicatorRight = itemView.findViewById(R.id.position_indicator_right);

        positionIndicatorLeft.setBackgroundColor(item.color);
        positionIndicatorRight.setBackgroundColor(item.color);

        // setup the click area and set the listeners on it
        View area = itemView.findViewById(R.id.plugin_click_region);
        area.setTag(item);
        area.setOnClickListener(this);
        area.setOnLongClickListener(this);

        TextView pluginName = (TextView) itemView.findViewById(R.id.plugin_name);
        String itemName = item.name;
        if (itemName == null) {
            PluginScanner.Dataset dataset = item.getDataset(getContext());
            if (dataset != null) {
                pluginName.setText(dataset.getTitle());
            } else if (item.pluginMissing) {
                pluginName.setText(R.string.single_config_name);
            } else {
                pluginName.setText(R.string.home_screen_name);
            }
        } else {
            pluginName.setText(itemName);
        }

        ImageView logo = (ImageView) itemView.findViewById(R.id.plugin_logo);

        PluginScanner.AppsiConfiguration config = item.getConfiguration(getContext());
        if (config != null) {
            Bitmap icon = config.getIcon();
            logo.setImageBitmap(icon);
        }


        if (item.left) {
            positionIndicatorRight.setVisibility(View.GONE);
        } else {
            positionIndicatorLeft.setVisibility(View.GONE);
        }

        // keep the child views for later updates
        itemView.setTag(R.id.viewholder, new View[] {positionIndicatorLeft, positionIndicatorRight, area, logo, pluginName});
        itemView.setTag(item);

        SlidingLayoutParams layoutParams = new SlidingLayoutParams(1);
        layoutParams.selected = item.left;

        addView(itemView, layoutParams);

        viewsByItem.put(item, itemView);
        item.setListener(this);
        return itemView;
    }


	/**
	 * Items with custom actions are placed after all others, so placeItem sees every regular
	 * item's final position. Each item is appended to placedItems once placed, so later items
	 * avoid it.
	 */
	private void populateItems(boolean animate, long animId) {
		if (inflater == null) {
			inflater = LayoutInflater.from(getContext());
		}
		removeAllViews();

		int size = items.size();

        List<Hotspot> unplacedItems = new ArrayList<>();
        List<Hotspot> placedItems = new ArrayList<>();

		for (int i = 0; i < size; i++) {
			final Hotspot item = items.get(i);
            if (item.needsConfiguration) {
                // these get a free slot assigned after the other items were added
                unplacedItems.add(item);
            } else {
                View itemView = createItemView(item);
                placedItems.add(item);
                positionsByItem.put(item, new HotspotGeometry(item.left, item.yPosition, item.height));

                // Only the item whose id matches animId gets the intro animation, and only when
                // animate is set.
                if (animate && animId == item.id) {
                    playIntroAnimation(itemView);
                }
            }
        }

        size = unplacedItems.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Hotspot item = unplacedItems.get(i);
                placeItem(item, placedItems);
                View itemView = createItemView(item);

                placedItems.add(item);
                positionsByItem.put(item, new HotspotGeometry(item.left, item.yPosition, item.height));

                if (animate && animId == item.id) {
                    playIntroAnimation(itemView);
                }
            }
        }

	}

    List<Hotspot> leftItems = new ArrayList<>(4);
    List<Hotspot> rightItems = new ArrayList<>(4);

    private static final float DEFAULT_SIZE = 0.310f;

    /**
     * Fades in over 300 ms, then bounces from 3x to 1x over 1200 ms. setFillBefore(false) keeps
     * the 3x scale off during the fade.
     */
    private void playIntroAnimation(View itemView) {
        AnimationSet result = new AnimationSet(false);
        final AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(300);
        result.addAnimation(fadeIn);

        final ScaleAnimation scaleAnimation = new ScaleAnimation(3, 1, 3, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new BounceInterpolator());
        scaleAnimation.setDuration(1200);
        scaleAnimation.setStartOffset(300);
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillBefore(false);
        result.addAnimation(scaleAnimation);

        itemView.startAnimation(result);
    }

    /** fill an empty configuration on a position in the view
     *
     * @param item the item to float in the view
     * @param placedItems instead of getting the items from the child Views, we find them as a list
     */
    private void placeItem(Hotspot item, List<Hotspot> placedItems) {
        leftItems.clear();
        rightItems.clear();

        int size = placedItems.size();

        // get the list of items on the left and right side
        for (int i = 0; i < size; i++) {
            Hotspot configurationItem = placedItems.get(i);
            if (configurationItem.left) {
                leftItems.add(configurationItem);
            } else {
                rightItems.add(configurationItem);
            }
        }

        // sort them based on their height / positions
        Collections.sort(leftItems, positionComparator);
        Collections.sort(rightItems, positionComparator);

        // try the strategies in order until one of them places the item

        if (assignSlot(item, leftItems, rightItems)) {
            return;
        }

        if (tryMerge(item, placedItems)) {
            return;
        }

        if (tryCompact(item, placedItems)) {
            return;
        }

        if (tryRelocate(item, placedItems)) {
            return;
        }

    }

    /**
     *  Put the item on an empty side, or else in a free slot on either side.
     */
    private static boolean assignSlot(Hotspot item, List<Hotspot> leftItems, List<Hotspot> rightItems) {
        // An empty side takes the item at the top (yPosition 0) with the default span of 0.31. The
        // left side is tried first.
        if (leftItems.isEmpty()) {
            item.yPosition = 0;
            item.height = DEFAULT_SIZE;
            item.left = true;
            return true;
        }
        if (rightItems.isEmpty()) {
            item.yPosition = 0;
            item.height = DEFAULT_SIZE;
            item.left = false;
            return true;
        }

        if (findFreeSlot(item, leftItems, DEFAULT_SIZE)) {
            item.left = true;
            return true;
        }

        if (findFreeSlot(item, rightItems, DEFAULT_SIZE)) {
            item.left = false;
            return true;
        }
        return false;
    }


    /** Try to find a free slot in the collection of items, if found, its position will be in item
     * and the method will return true, if not found, the method will return false.
     *
     * @param item the item to set the position and height on
     * @param items the available items
     * @param size the size to fit in between the configurations
     * @return true if assigned
     */
    static boolean findFreeSlot(Hotspot item, List<Hotspot> items, float size) {
        // walk the items in order and place the item in the first gap that is large enough
        float start = 0;
        // Each item's yPosition is its top and height its span. The gap before an item must be
        // strictly larger than size. E.g. size 0.31, start 0, first top 0.5: 0.19 > 0, so the item
        // goes at 0.
        for (Hotspot configurationItem : items) {
            if ((configurationItem.yPosition - size) > start) {
                if (start <= 1 - size) {
                    item.yPosition = start;
                    item.height = size;
                    return true;
                }
            }
            // Next gap starts where this item ends.
            start = configurationItem.yPosition + configurationItem.height;
        }
        // Falls back to the space after the last item, e.g. last end 0.62 plus 0.31 gives 0.93,
        // which fits.
        if (start + size <= 1) {
            item.yPosition = start;
            item.height = size;
            return true;
        }
        return false;
    }


    // not implemented, always false
    private boolean tryMerge(Hotspot item, List<Hotspot> placedItems) {
        return false;
    }

    private boolean tryCompact(Hotspot item, List<Hotspot> placedItems) {
        return false;
    }

    private boolean tryRelocate(Hotspot item, List<Hotspot> placedItems) {
        return false;
    }


	@Override
	public void onYPositionChanged(Hotspot item, float yPos, float height) {
		// 1. get the view belonging to this item and change the size
		// in its layout params

		// 2. requestLayout the view and resultingly all other views
        if (layoutBusy) {
            return;
        }
        // Set first, so a callback from the item during this call returns at once.
        layoutBusy = true;
		View view = viewsByItem.get(item);
		if (view != null) {

			SlidingLayoutParams lp = (SlidingLayoutParams) view.getLayoutParams();
			int top = lp.minHeight;
			int parentHeight = getHeight();

			// Converts the fraction to pixels. If top plus height passes the parent, the height is
			// cut, e.g. parent 1000, top 800, 0.31 gives 310, cut to 200.
			int sizeInSlot = (int) (yPos * parentHeight);

			// keep the item inside the parent
			if (top + sizeInSlot > parentHeight) {
				sizeInSlot = parentHeight - top;
				item.height = (float) sizeInSlot / parentHeight;
			}

			lp.priority = sizeInSlot;
			requestLayout();
		}
        layoutBusy = false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.plugin_click_region) {
			Rect coordinates = new Rect();
			// locationOnScreen is reused between clicks, so the rect is in screen coordinates.
			v.getLocationOnScreen(locationOnScreen);
			coordinates.left = locationOnScreen[0];
			coordinates.top = locationOnScreen[1];
			coordinates.right = coordinates.left + v.getWidth();
			coordinates.bottom = coordinates.top + v.getHeight();

			showPopup(coordinates, (Hotspot) v.getTag());
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Consumes the long click and starts a drag only when interactive. Otherwise it re-enables
		// interaction and returns false, so the next long click drags.
		if (interactive) {
            dragging = true;
			Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);

			startDrag(view);
            return true;
		} else {
            // make the following long click action interactive
            interactive = true;
        }
        return false;
	}

    private void startDrag(View view) {
        Hotspot item = (Hotspot) view.getTag();

        // Snapshot of the pressed region, drawn on top by dispatchDraw while dragging.
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(dragBitmap);
        view.draw(canvas);

        // The pressed view is the click region. Its item's full view is the one whose params move.
        draggedView = viewsByItem.get(item);
        dragRect.set(0, 0, view.getWidth(), view.getHeight());
        offsetDescendantRectToMyCoords(view, dragRect);

        // grabOffsetX is the distance between touchDownX and the left edge of the item view
        grabOffsetX = touchDownX - dragRect.left;

        // grabOffsetY is the distance between touchDownY and the top edge of the item view
        grabOffsetY = touchDownY - dragRect.top;

        // Equal to dragRect.left and top, so the bitmap starts exactly over the view.
        dragLeft = touchDownX - grabOffsetX;
        dragTop = touchDownY - grabOffsetY;

        // Resets tentative positions from committed ones before the first move.
        resetDragOffsets();
        invalidate();
    }

    Rect dragRect = new Rect();
    int[] locationOnScreen = new int[2];

    /** Draw the dragged item last in the view to ensure it remains [on top] */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && dragBitmap != null) {
            canvas.save();
            // Scales 1.2x about the vertical centre and left edge. E.g. a 200 px bitmap grows 20
            // px above and 20 px below.
            canvas.translate(dragLeft, dragTop);
            canvas.translate(0, dragBitmap.getHeight() / 2);
            canvas.scale(1.2f, 1.2f);
            canvas.translate(0, dragBitmap.getHeight() / -2);
            canvas.drawBitmap(dragBitmap, 0, 0, null);
            canvas.restore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_DOWN records the touch point and then falls through to default. ACTION_MOVE is
        // intercepted only while dragging, so moves reach onTouchEvent.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) ev.getX();
                touchDownY = (int) ev.getY();

            default:
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release without a move goes to the child, so the drag ends here.
                if (dragging) onTouchEvent(ev);
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Ending a drag copies tentative side and top into committed ones for all
                    // children. commitDrag does not use draggedView, so clearing it first is
                    // harmless.
                    SlidingLayoutParams layoutParams = (SlidingLayoutParams) draggedView.getLayoutParams();
                    layoutParams.clearOffset();
                    invalidate();

                    interactive = true;
                    dragging = false;

                    dragBitmap = null;
                    draggedView = null;
                    commitDrag();
                }
				break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (dragBitmap != null) {
                        // Invalidates the old bitmap area before moving, so the previous frame is
                        // erased.
                        invalidate(dragLeft, dragTop, dragLeft + dragBitmap.getWidth(), dragTop + dragBitmap.getHeight());
                    }

                    int touchX = (int) event.getX();
                    int touchY = (int) event.getY();

                    deltaX = touchX - touchDownX;
                    deltaY = touchY - touchDownY;

                    dragLeft = touchDownX + deltaX - grabOffsetX;
                    dragTop = touchDownY + deltaY - grabOffsetY;

                    // The side follows the finger's x relative to the middle of this view, not the
                    // bitmap's position.
                    int threshold = getWidth() / 2;
                    leftSide = touchX < threshold;

                    SlidingLayoutParams layoutParams = (SlidingLayoutParams) draggedView.getLayoutParams();
                    layoutParams.setOffset(dragLeft, dragTop);

                    updateDragSide();

                    if (dragBitmap != null) {
                        invalidate(dragLeft, dragTop, dragLeft + dragBitmap.getWidth(), dragTop + dragBitmap.getHeight());
                    }

                }
				break;
		}

		// Touches are consumed only while interaction is off.
		if (interactive) {
			return false;
        }

		return true;
	}

    /**
     * Swaps the side indicators only when the side changes. The index order 0 left, 1 right comes
     * from createItemView.
     */
    private void updateDragSide() {
        View view = draggedView;
        SlidingLayoutParams layoutParams = (SlidingLayoutParams) view.getLayoutParams();
        if (layoutParams.focusable != leftSide) {
            View[] tag = (View[]) view.getTag(R.id.viewholder);
            View leftIndicator = tag[0];
            View rightIndicator = tag[1];

            if (leftSide) {
                leftIndicator.setVisibility(View.VISIBLE);
                rightIndicator.setVisibility(View.GONE);
            } else {
                leftIndicator.setVisibility(View.GONE);
                rightIndicator.setVisibility(View.VISIBLE);
            }

            layoutParams.focusable = leftSide;
            requestLayout();
            invalidate();
        }
        // Tentative top is the committed top plus the vertical move. It may go negative or past
        // the parent until commitDrag clamps it.
        layoutParams.rowSpan = layoutParams.minHeight + deltaY;
        requestLayout();
        invalidate();
    }


    private void resetDragOffsets() {
		int size = getChildCount();
		for (int i = 0; i < size; i++) {
			View v = getChildAt(i);
			SlidingLayoutParams lp = (SlidingLayoutParams) v.getLayoutParams();
			// Copies committed into tentative for every child, so unaffected children keep their
			// place during the drag.
			lp.focusable = lp.selected;
			lp.rowSpan = lp.minHeight;
		}
		requestLayout();

	}

	private void commitDrag() {
		int size = getChildCount();
		int parentHeight = getHeight();
		for (int i = 0; i < size; i++) {
			View v = getChildAt(i);
			SlidingLayoutParams lp = (SlidingLayoutParams) v.getLayoutParams();
			lp.selected = lp.focusable;
			// Clamps the top into [0, parentHeight - height], e.g. parent 1000, height 310,
			// rowSpan 800 gives 690. The lower clamp runs last, so a child taller than the parent
			// ends with a negative top.
			lp.minHeight = lp.rowSpan;
			if (lp.minHeight < 0) {
				lp.minHeight = 0;
			}
			if (lp.minHeight + lp.priority > parentHeight) {
				lp.minHeight = parentHeight - lp.priority;
			}
		}
		requestLayout();
	}

	@SuppressWarnings("deprecation")
	private void showPopup(final Rect coordinates, Hotspot hotspot) {
        if (popupShownListener != null) {
            popupShownListener.refresh();
        }
        Context context = getContext();
        if (!popupShown) {
			int layoutHeight = getHeight();

			// The click centre is in screen coordinates, so it is compared with half the display
			// height, not this view's.
			int halfDisplayHeight = display.getHeight() / 2;
			boolean upperHalf = coordinates.centerY() < halfDisplayHeight;
			

			if (popup == null) {
				popup = (PluginPopup) inflater.inflate(R.layout.plugin_popup, this, false);
                popup.setPluginPopupListener(this);
			}

			popup.bind(hotspot);

			SlidingLayoutParams lp = new SlidingLayoutParams(0);
            float displayDensity = LauncherApplication.getDisplayDensity(context);
            int popupHeight = (int) (80 * displayDensity);
            int popupMargin = (int) (40 * displayDensity);
            // Clicks in the upper half put the popup near the bottom, e.g. 1000 - 160 - 80 = 760
            // at density 2. Other clicks put it 40 dp from the top.
            lp.minWidth = upperHalf ? layoutHeight - popupHeight - popupMargin : popupMargin;
			lp.visible = true;
			addView(popup, lp);
			popupShown = true;
			getHandler().postDelayed(hidePopupRunnable, 2500);
		}
	}


	/** called when the popup is used; postpones hiding it unless it is pinned */
	@Override
	public boolean onPopupInteraction() {
		// Cancels a running fade. The pending hide is removed before re-posting, so only one stays
		// queued.
		popup.clearAnimation();
		if (popupPinned) {
			return false;
		}
		getHandler().removeCallbacks(hidePopupRunnable);
		getHandler().postDelayed(hidePopupRunnable, 2500);
		return true;
	}


    /** finalize the positions and return the items */
    public List<Hotspot> commitPositions() {
        int childCount = getChildCount();
        // A float height avoids integer division. Before the first layout it is 0, so the
        // fractions become NaN or infinity.
        float height = getHeight();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            SlidingLayoutParams lp = (SlidingLayoutParams) child.getLayoutParams();
            // Skips the popup. Items are changed in place, and the same list that setItems filled
            // is returned.
            if (!lp.visible) {
                Hotspot item = (Hotspot) child.getTag();
                item.left = lp.selected;
                item.yPosition = lp.minHeight / height;
                item.height = lp.priority / height;
            }
        }

		return items;
	}

	private final Runnable hidePopupRunnable = new ViewFadeOutTask(this);

}
