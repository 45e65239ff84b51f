package unnamed;

import android.content.ComponentName;
import android.content.Context;

import com.valvoria.appsisupport.internal.HomePlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this object to collect the plugins required for a home context.
 */
public class HomePluginCollector {

    private Context context;
    private List<HomePlugin> plugins = new ArrayList<>();

    /**
     * Constructor is protected; elsewhere, instances come from the service binder.
     */
    protected HomePluginCollector(Context context) {
        this.context = context;
    }

    /**
     * Returns this for chaining, and the plugin is tagged with the context's package.
     */
    public HomePluginCollector addPlugin(int id, int categoryIcon, int categoryName, int dataFlags, ComponentName service, String... prefix) {
        // categoryName is a string resource id resolved immediately. An unknown id throws
        // Resources.NotFoundException.
        String categoryNameStr = context.getString(categoryName);
        plugins.add(new HomePlugin(context.getPackageName(), id, dataFlags, categoryIcon, categoryNameStr, service, prefix));
        return this;
    }

    /**
     * Returns the live list, not a copy.
     */
    List<HomePlugin> getPlugins() {
        return plugins;
    }

}
