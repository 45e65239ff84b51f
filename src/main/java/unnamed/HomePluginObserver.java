/*
 * Reacts to content changes reported for the registry's plugin URI by clearing the registry's
 * plugin map and rescanning plugins.
 */
package unnamed;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class HomePluginObserver extends ContentObserver {
  final HomePluginRegistry registry;

  HomePluginObserver(HomePluginRegistry registry, Handler handler) {
    super(handler);
    this.registry = registry;
  }

  @Override
  public boolean deliverSelfNotifications() {
    return super.deliverSelfNotifications();
  }

  @Override
  public void onChange(boolean selfChange) {
    // The URI-less callback routes into the two-argument version, so both paths rescan; the URI
    // itself is ignored.
    onChange(selfChange, null);
  }

  @Override
  public void onChange(boolean selfChange, Uri uri) {
    HomePluginScanner homePluginScanner = new HomePluginScanner(registry.context);
    registry.pluginsByPackage.clear();
    homePluginScanner.scanPlugins();
  }
}
