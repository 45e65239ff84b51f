package unnamed;

/**
 * Listener for selection events.
 */
public interface SelectionListener {
    /**
     * The meaning of type and the class of item are set by whoever fires the selection.
     */
    void onSelected(int type, Object item);
}
