/*
 * Turns package install and remove broadcasts into plugin-installed or plugin-uninstalled
 * broadcasts sent through BroadcastHub. A package counts as a plugin when PluginScanner finds a
 * configuration for it. Changes in external storage availability, and installs of packages that
 * are not plugins, only notify the observers of the plugin content URI. A removal that is part of
 * a replacement returns before any notification. Every other path ends with the provider
 * notification.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valvoria.appsi.plugins.PluginScanner;

/**
 * Receiver for package install and remove events and for changes of external applications. The
 * receiver notifies the {@link BroadcastHub} about installed and removed plugins.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String intentAction = null;

        boolean externalChanged = Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action) || Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action);

        if (externalChanged) {
            notifyProvidersChanged(context);
            return;
        }

        boolean removed = Intent.ACTION_PACKAGE_REMOVED.equals(action);

        // a removal that is part of a replacement is ignored
        if (removed && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }

        boolean added = Intent.ACTION_PACKAGE_ADDED.equals(action);

        PluginScanner.AppsiConfiguration configuration = null;
        // Package broadcasts carry a package: URI, so its scheme-specific part is the package
        // name.
        String packageName = intent.getData().getEncodedSchemeSpecificPart();
        // A removed package is not scanned, so a removal sends a null configuration along with the
        // package name.
        if (!removed) {
            configuration = PluginScanner.getInstance().findConfiguration(packageName, context);
        }

        if (added && configuration == null) {
            notifyProvidersChanged(context);
            return;
        }

        // An action that is neither added nor removed sends no plugin broadcast but still reaches
        // the provider notification.
        if (removed) {
            intentAction = "com.valvoria.appsi.APPSI_PLUGIN_UNINSTALLED";
        } else if (added) {
            intentAction = "com.valvoria.appsi.APPSI_PLUGIN_INSTALLED";
        }

        if (intentAction != null) {
            // notify the broadcast hub about the plugin change
            BroadcastHub hub = BroadcastHub.getInstance(context);
            Intent pluginBroadcastIntent = new Intent(intentAction);
            pluginBroadcastIntent.putExtra("com.valvoria.appsi.EXTRA_APPSI_PLUGIN_INSTANCE", configuration);
            pluginBroadcastIntent.putExtra("com.valvoria.appsi.EXTRA_APPSI_PLUGIN_PACKAGE", packageName);

            hub.sendBroadcast(pluginBroadcastIntent);
        }

        notifyProvidersChanged(context);
    }

    /**
     * Passing a null observer notifies every observer registered for this URI.
     */
    private void notifyProvidersChanged(Context context) {
        context.getContentResolver().notifyChange(
                Uri.parse("content://com.valvoria.appsi.appsplugin.all"),
                null);
    }
}
