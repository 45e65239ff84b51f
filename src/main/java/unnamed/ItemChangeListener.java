package unnamed;

/**
 * Told when the data of a home item changes. Rows override one of the two names; both mean the
 * same event.
 */
public interface ItemChangeListener {

    default void onItemChanged(EditorItem item) {
        onDataUpdated(item);
    }

    default void onDataUpdated(EditorItem item) {
    }
}
