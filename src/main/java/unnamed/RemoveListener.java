package unnamed;

public interface RemoveListener {

    /**
     * DragListFlingListener passes the position of the row flung away here.
     */
    void onRemove(int position);

}
