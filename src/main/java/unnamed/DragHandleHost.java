/*
 * Declares how a view accepts a listener for presses on its drag handle.
 */
package unnamed;

public interface DragHandleHost {

    void setOnDragHandlePressListener(DragHandlePressListener l);

}
