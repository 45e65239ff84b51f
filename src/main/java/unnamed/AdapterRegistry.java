package unnamed;

import android.content.Context;

import com.valvoria.appsisupport.internal.FieldValues;
import com.valvoria.appsisupport.internal.HomePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the home plugin listeners and of one connection per home plugin package. What a
 * plugin sends back is passed to every listener, on the main thread.
 */
public class AdapterRegistry {

    private static final List<HomePluginListener> listeners = new ArrayList<HomePluginListener>();
    private static final Map<String, HomePluginAdapter> adapters =
            new HashMap<String, HomePluginAdapter>();

    public static void register(HomePluginListener listener) {
        listeners.add(listener);
    }

    /**
     * The connection to the home plugin service of the package, made on first use.
     */
    public static HomePluginAdapter getPluginAdapter(Context context, String packageName) {
        HomePluginAdapter adapter = adapters.get(packageName);
        if (adapter == null) {
            adapter = new HomePluginAdapter(context, packageName);
            adapters.put(packageName, adapter);
        }
        return adapter;
    }

    static void dispatchPlugins(String packageName, List<HomePlugin> plugins) {
        for (HomePluginListener listener : new ArrayList<HomePluginListener>(listeners)) {
            listener.onHomePluginsLoaded(packageName, plugins);
        }
    }

    static void dispatchFieldValues(String packageName, int fieldId, FieldValues values) {
        for (HomePluginListener listener : new ArrayList<HomePluginListener>(listeners)) {
            listener.onFieldValuesChanged(packageName, fieldId, values);
        }
    }
}
