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
    public HomePluginCollector addPlugin(int id, int displayType, int displayNameResId, int iconResId, ComponentName settingsComponent, String... urisToWatch) {
        // displayNameResId is a string resource id resolved immediately. An unknown id throws
        // Resources.NotFoundException.
        String displayName = context.getString(displayNameResId);
        plugins.add(new HomePlugin(context.getPackageName(), id, iconResId, displayType, displayName, settingsComponent, urisToWatch));
        return this;
    }

    /**
     * Returns the live list, not a copy.
     */
    List<HomePlugin> getPlugins() {
        return plugins;
    }

}
