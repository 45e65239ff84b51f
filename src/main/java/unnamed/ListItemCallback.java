/*
 * Callbacks that update a list item from an object and width and toggle its theme, search and
 * divider flags.
 */
package unnamed;

public interface ListItemCallback {
    void updateItem(Object item, int width);

    void setAlwaysRenderWithLightTheme(boolean lightTheme);

    void setSearchActive(boolean active);

    void setShowDivider(boolean showDivider);
}
