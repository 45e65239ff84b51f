/*
 * Posted with a delay when the highlighted quick item changes. If a listener is set and an item is
 * still highlighted, it flags a long hover and shows a hint toast, which is created once and
 * reused.
 */
package unnamed;

import android.widget.Toast;

import com.valvoria.appsi.R;

class ReleaseHintRunnable implements Runnable {
    final SectionDragView dragView;

    ReleaseHintRunnable(SectionDragView dragView) {
        this.dragView = dragView;
    }

    @Override
    public void run() {
        if(dragView.longHoverListener != null)
        {
            if(dragView.highlightedQuickItem != null)
            {
                dragView.longHovering = true;
                if(dragView.hintToast == null)
                    dragView.hintToast = Toast.makeText(dragView.getContext(), R.string.release_for_additional_actions, Toast.LENGTH_SHORT);
                dragView.hintToast.show();
            }
        }
    }
}
