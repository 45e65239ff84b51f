/*
 * Row contract for the plugin manager list, extending DatasetItem.
 */
package unnamed;

public interface PluginItem extends DatasetItem {
    boolean isFeatured();

    String getTitle();

    String getDescription();

    boolean isEnabled();

    boolean isUpdateAvailable();
}
