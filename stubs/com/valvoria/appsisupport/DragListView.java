/*
 * Stand-in for the maker's support library (com.valvoria.appsisupport), which cannot be had.
 * Only the members the app calls, doing the real work.
 */
package com.valvoria.appsisupport;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.DragController;
import unnamed.DragListCallbacks;
import unnamed.DragListFlingListener;
import unnamed.RemoveListener;

/**
 * A ListView whose rows are dragged by their handle and removed when flung to the right. While a
 * row is dragged the adapter gets onDragStart, then onDragMove for each position the row moves to,
 * then onDrop once when it is dropped; a fling gives the remove listener the row instead.
 */
public class DragListView extends ListView implements DragController {

    private View dragView;
    private int dragPosition = -1;
    private boolean flinged;
    private final Rect tempRect = new Rect();
    private RemoveListener removeListener;
    private DragListCallbacks callbacks;
    private final GestureDetector gestureDetector;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new DragListFlingListener(this));
    }

    public static View getDragView(DragListView view) {
        return view.dragView;
    }

    public static Rect getTempRect(DragListView view) {
        return view.tempRect;
    }

    public static void stopDragging(DragListView view) {
        view.dragView = null;
    }

    public static RemoveListener getRemoveListener(DragListView view) {
        return view.removeListener;
    }

    public static int getDragPosition(DragListView view) {
        return view.dragPosition;
    }

    public static void setFlinged(DragListView view, boolean flinged) {
        view.flinged = flinged;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        callbacks = adapter instanceof DragListCallbacks ? (DragListCallbacks) adapter : null;
        if (callbacks != null) {
            callbacks.setDragController(this);
        }
    }

    /**
     * A row's drag handle was pressed: dragging of that row starts.
     */
    @Override
    public void beginDrag(int position, View view) {
        if (position < 0 || callbacks == null) return;
        dragView = view;
        dragPosition = position;
        flinged = false;
        callbacks.onDragStart(position);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragView != null) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        gestureDetector.onTouchEvent(ev);
        if (dragView == null || flinged) {
            // removed by a fling
            dragPosition = -1;
            return true;
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION && ev.getY() > 0) {
            position = getCount() - 1;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (position != INVALID_POSITION) {
                    callbacks.onDragMove(position);
                    dragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
                callbacks.onDrop(position != INVALID_POSITION ? position : dragPosition);
                dragView = null;
                dragPosition = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                callbacks.onDrop(dragPosition);
                dragView = null;
                dragPosition = -1;
                break;
        }
        return true;
    }
}
