/*
 * Plugin list item built from string resource ids and a package name instead of a scanned dataset.
 * In the adapter it always takes the featured path. Normally that means the bundled logo and the
 * featured ribbon. When updateAvailable is set, it shows the package's icon, the update ribbon and
 * the update description instead.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * Plugin item whose texts are resolved from string resources once, in the constructor. It is
 * always featured and always enabled.
 */
public class ResourcePluginItem implements PluginItem {
    private final String titleText;
    private final String descriptionText;
    public final String marketUri;
    /**
     * Public and mutable, so the row's appearance can differ the next time getView draws it.
     */
    public boolean updateAvailable;
    private String packageName;

    public ResourcePluginItem(Context context, int titleResId, int descriptionResId, int marketUriResId, boolean updateAvailable, String packageName) {
        this.titleText = context.getString(titleResId);
        this.descriptionText = context.getString(descriptionResId);
        this.marketUri = context.getString(marketUriResId);
        this.updateAvailable = updateAvailable;
        this.packageName = packageName;
    }


    @Override
    public boolean isFeatured() {
        return true;
    }

    @Override
    public String getTitle() {
        return titleText;
    }

    @Override
    public String getDescription() {
        return descriptionText;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Uri getUri() {
        // This item has no dataset URI, so callers must not ask for one.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getName() {
        return packageName;
    }

    @Override
    public boolean isUpdateAvailable() {
        return updateAvailable;
    }
}
