package unnamed;

public interface DragListCallbacks {

    /**
     * Registers the controller that starts a drag of a row.
     */
    void setDragController(DragController controller);

    void onDragStart(int position);

    void onDragMove(int position);

    void onDrop(int position);

}
