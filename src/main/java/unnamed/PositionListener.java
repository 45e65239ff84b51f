package unnamed;

public interface PositionListener {

    /**
     * DragListFlingListener passes the drag position here, despite the parameter name.
     */
    void onPositionChanged(int animOffset);

}
