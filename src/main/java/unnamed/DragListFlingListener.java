package unnamed;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.valvoria.appsisupport.DragListView;

/**
 * Detects a fast fling to the right while an item is being dragged.
 */
public class DragListFlingListener extends GestureDetector.SimpleOnGestureListener {
    final DragListView listView;

    public DragListFlingListener(DragListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Not consumed when nothing is being dragged; otherwise every fling is consumed.
        if (DragListView.getDragView(listView) == null) return false;

        // Only rightward flings faster than 1000 px/s count.
        if (velocityX > 1000) {
            Rect r = DragListView.getTempRect(listView);

            DragListView.getDragView(listView).getDrawingRect(r);

            // The dragged view's drawing rect, e.g. 300 wide, gives a threshold of x > 200.
            if (e2.getX() > (r.right * 2) / 3) {
                DragListView.stopDragging(listView);
                // released in the right third of the dragged view
                DragListView.getRemoveListener(listView).onRemove(DragListView.getDragPosition(listView));
                DragListView.setFlinged(listView, true);
            }
        }
        return true;
    }

}
