package unnamed;

/**
 * Indicates that an item can be selected.
 */
public interface Selectable {
    /**
     * Indicates whether the component is selected or not.
     *
     * @return true if the component is selected, false otherwise.
     */
    public boolean isSelected();

    /**
     * Called when the widget item shown by the component has changed.
     */
    default void onWidgetItemChanged(EditorItem item) {
    }
}
