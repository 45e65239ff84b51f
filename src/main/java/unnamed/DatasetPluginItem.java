/*
 * Wraps a scanned dataset and its configuration as a plugin list item. The title, description and
 * URI come from the dataset, the name comes from the configuration, and the enabled flag is fixed
 * when the item is constructed.
 */
package unnamed;

import android.net.Uri;

import com.valvoria.appsi.plugins.PluginScanner;

public class DatasetPluginItem implements PluginItem {
    PluginScanner.Dataset dataset;
    PluginScanner.AppsiConfiguration configuration;
    boolean enabled;

    public DatasetPluginItem(PluginScanner.Dataset dataset,
                             PluginScanner.AppsiConfiguration configuration,
                             boolean enabled) {
        this.dataset = dataset;
        this.configuration = configuration;
        this.enabled = enabled;
    }

    @Override
    public boolean isFeatured() {
        // Never featured, so the adapter loads this item's icon by package name and shows its
        // checkbox.
        return false;
    }

    @Override
    public String getTitle() {
        return dataset.getTitle();
    }

    @Override
    public String getDescription() {
        return dataset.getSubtitle();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public Uri getUri() {
        return dataset.getUri();
    }

    @Override
    public String getName() {
        // The adapter uses this value as the package name whose application icon it loads and
        // caches.
        return configuration.getName();
    }

    @Override
    public boolean isUpdateAvailable() {
        return false;
    }
}
