package unnamed;

import android.content.Context;

import java.util.List;

public class PluginListUpdater extends HomeUpdateListener {

    private PluginListAdapter3 adapter;

    public PluginListUpdater(Context context, PluginListAdapter3 adapter) {
        super( context );
        // register delivers the current items right away, so the adapter must be set first.
        this.adapter = adapter;
        register( context );
    }

    @Override
    protected void onPluginsUpdated(List<EditorItem> plugins) {
        adapter.setPlugins(plugins);
    }


}
