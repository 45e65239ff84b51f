/*
 * Routes broadcasts to the Appsi object it was built with. Internal actions close the sidebar,
 * open it from a shortcut, or report that a plugin was outdated, updated, installed or
 * uninstalled. Screen, daydream, unlock and system-dialog events show, refresh or remove the
 * sidebar. Each plugin change first updates Appsi's record for the package, then tells
 * DependencyMonitor that the package changed, then reloads the configurations. Actions that match
 * no branch are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvoria.appsi.Appsi;
import com.valvoria.appsi.plugins.PluginScanner;

/**
 * Broadcast receiver that handles internal Appsi actions and some system events.
 */
public class AppsiActionReceiver extends BroadcastReceiver {
    /**
     * The reference is strong, so the receiver keeps this Appsi object reachable for as long as
     * the receiver itself is referenced.
     */
    final Appsi appsi;

    public AppsiActionReceiver(Appsi appsi) {
        this.appsi = appsi;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Any action in progress is finished before the sidebar is refreshed.
        if ("appsi.action_close_sidebar".equals(action)) {
            appsi.finishAction();
            appsi.refreshSidebar();
        } else if ("com.valvoria.appsi.ACTION_OPEN_SIDEBAR_FROM_SHORTCUT".equals(action)) {
            appsi.handleShortcut(intent);
        } else if ("com.valvoria.appsi.APPSI_PLUGIN_OUTDATED".equals(action)) {
            String pluginPackage = intent.getStringExtra("com.valvoria.appsi.EXTRA_APPSI_PLUGIN_PACKAGE");
            appsi.showUpdateNotification(pluginPackage);

        } else if ("com.valvoria.appsi.APPSI_PLUGIN_UPDATED".equals(action)) {
            PluginScanner.AppsiConfiguration configuration = intent.getParcelableExtra("com.valvoria.appsi.EXTRA_APPSI_PLUGIN_INSTANCE");
            String pluginPackage = intent.getStringExtra("com.valvoria.appsi.EXTRA_APPSI_PLUGIN_PACKAGE");
            // An update replaces an existing configuration, while the install branch below applies
            // a new one. Apart from that, the two branches do the same steps.
            appsi.replacePluginConfiguration(configuration, pluginPackage);
            DependencyMonitor.onPackageChanged(context, pluginPackage);
            appsi.loadConfigurations();
        } else if ("com.valvoria.appsi.APPSI_PLUGIN_INSTALLED".equals(action)) {
            PluginScanner.AppsiConfiguration configuration = intent.getParcelableExtra("com.valvoria.appsi.EXTRA_APPSI_PLUGIN_INSTANCE");
            String pluginPackage = intent.getStringExtra("com.valvoria.appsi.EXTRA_APPSI_PLUGIN_PACKAGE");

            appsi.applyPluginConfiguration(configuration, pluginPackage);
            DependencyMonitor.onPackageChanged(context, pluginPackage);
            appsi.loadConfigurations();
        } else if ("com.valvoria.appsi.APPSI_PLUGIN_UNINSTALLED".equals(action)) {
            // only the package is needed here

            String pluginPackage = intent.getStringExtra("com.valvoria.appsi.EXTRA_APPSI_PLUGIN_PACKAGE");
            appsi.onPluginUninstalled(pluginPackage);
            DependencyMonitor.onPackageChanged(context, pluginPackage);
            appsi.loadConfigurations();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // Unlocking the device brings the sidebar back.
            appsi.showSidebar();
        } else if (Intent.ACTION_DREAMING_STARTED.equals(action)) {
            // While the daydream screen saver runs, the sidebar views are taken off screen. When
            // the daydream stops or the screen turns on, the views are refreshed.
            appsi.removeSidebarViews();
        } else if (Intent.ACTION_DREAMING_STOPPED.equals(action)) {
            appsi.refreshSidebar();
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            appsi.refreshSidebar();
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            // Closing system dialogs ends any open action but leaves the sidebar views in place.
            // Screen off does both.
            appsi.finishAction();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            appsi.finishAction();
            appsi.removeSidebarViews();
        }
    }
}
