package unnamed;

import android.view.View;

public interface DragController {

    /**
     * Starts dragging the row at the list position, shown by the view.
     */
    void beginDrag(int position, View view);

}
