/*
 * Scans for plugin configurations off the main thread and hands the list to Appsi when the scan
 * completes. Appsi is held only weakly, so a pending task does not keep it alive.
 */
package unnamed;

import com.valvoria.appsi.Appsi;
import com.valvoria.appsi.plugins.PluginScanner;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Background task that will use the plugin scanner to load all plugin descriptions
 */
public class LoadPluginsTask extends BackgroundTask<Void, Void, List<PluginScanner.AppsiConfiguration>> {
    private final WeakReference<Appsi> appsiRef;

    public LoadPluginsTask(Appsi appsi) {
        this.appsiRef = new WeakReference<Appsi>(appsi);
    }

    @Override
    protected List<PluginScanner.AppsiConfiguration> doInBackground(Void... params) {
        Appsi appsi = appsiRef.get();
        // If Appsi has been collected, the scan is skipped and null is returned. A cleared weak
        // reference stays cleared, so onPostExecute then delivers nothing.
        return appsi == null ? null : PluginScanner.getInstance().loadConfigurations(appsi);
    }

    @Override
    protected void onPostExecute(List<PluginScanner.AppsiConfiguration> configurations) {
        Appsi appsi = appsiRef.get();
        if (appsi != null) {
            appsi.setConfigurations(configurations);
        }
    }
}
