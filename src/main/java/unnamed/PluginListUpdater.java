/*
 * Keeps a HomeItemAdapter in step with the stored items. It registers at construction, so the
 * adapter is filled at once, and each home-updated broadcast replaces the items through
 * setPlugins.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public class PluginListUpdater extends HomeUpdateListener {

    private HomeItemAdapter adapter;

    public PluginListUpdater(Context context, HomeItemAdapter adapter) {
        super( context );
        this.adapter = adapter;
        register( context );
    }

    @Override
    protected void onPluginsUpdated(List<EditorItem> plugins) {
        adapter.setPlugins(plugins);
    }


}
