package unnamed;

public interface DragListCallbacks {

    /**
     * Registers the callback that receives positions and their views.
     */
    void setItemViewListener(ItemViewCallback callback);

    void onDragStart(int position);

    void onDragEnd(int position);

    void onDragHover(int position);

}
