package unnamed;

import com.valvoria.appsisupport.internal.FieldValues;
import com.valvoria.appsisupport.internal.HomePlugin;

import java.util.List;

/**
 * Receives the home plugins of a package and the field values of a tile. Listeners override one
 * of the names of each callback; the registry calls the first, which passes on to the others.
 */
public interface HomePluginListener {

    default void onHomePluginsLoaded(String packageName, List<HomePlugin> plugins) {
        onPluginFound(packageName, plugins);
    }

    default void onPluginFound(String packageName, List<HomePlugin> plugins) {
        addPlugins(packageName, plugins);
    }

    default void addPlugins(String packageName, List<HomePlugin> plugins) {
    }

    default void onFieldValuesChanged(String packageName, int fieldId, FieldValues values) {
        onPluginValuesChanged(packageName, fieldId, values);
    }

    default void onPluginValuesChanged(String packageName, int fieldId, FieldValues values) {
    }
}
