/*
 * Callback that receives the object and the view whose drag handle was pressed.
 */
package unnamed;

import android.view.View;

public interface DragHandlePressListener {

    void onDragHandlePress(Object object, View view);

}
