/*
 * Keeps a single map from plugin packages to their declared home plugins, and keeps dependency
 * watchers registered for them. start triggers a one-time scan whose finds arrive in
 * onPluginFound, which stores a labelled entry and re-registers the watchers. The content observer
 * clears the map and rescans on change, and lookups such as findSettingsComponent read that same
 * map.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.valvoria.appsisupport.internal.FieldValues;
import com.valvoria.appsisupport.internal.HomePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePluginRegistry implements HomePluginListener {
  private static HomePluginRegistry instance;

  Context context;

  Map<PluginEntry, List<HomePlugin>> pluginsByPackage = new HashMap<>();

  private boolean started;

  /**
   * new Handler() binds to the looper of the constructing thread, so getInstance must first run on
   * a looper thread, where the observer's callbacks are then delivered.
   */
  private Handler handler = new Handler();

  private ContentObserver observer;

  private HomePluginRegistry(Context context) {
    this.context = context;
    this.observer = new HomePluginObserver(this, handler);
    Uri uri = Uri.parse("content://com.valvoria.appsi.appsplugin.all");
    HomePluginEvents.addListener(this);
    this.context.getContentResolver().registerContentObserver(uri, true, observer);
  }

  /**
   * Creates the instance on the first call and ignores the context passed on later calls.
   */
  public static HomePluginRegistry getInstance(Context context) {
    if (instance == null) {
      instance = new HomePluginRegistry(context);
    }
    return instance;
  }

  public void reload() {
    registerWatchers(context);
  }

  /**
   * Walks every stored plugin, including ones registered before, and asks DependencyMonitor to
   * observe each plugin's URIs to watch, keyed by its package and field id; plugins without URIs
   * are skipped.
   */
  private void registerWatchers(Context context) {

    for (Map.Entry<PluginEntry, List<HomePlugin>> entry : pluginsByPackage.entrySet()) {
      List<HomePlugin> homePlugins = entry.getValue();
      for (int j = 0, len = homePlugins.size(); j < len; j++) {
        HomePlugin plugin = homePlugins.get(j);
        String[] urisToWatch = plugin.mUrisToWatch;
        if (urisToWatch != null) {
          DependencyMonitor.getInstance(context)
              .observeSources(urisToWatch, plugin.mPackageName, plugin.mFieldId);
        }
      }
    }
  }

  public void start() {
    // The flag makes repeated calls no-ops; later rescans come from the content observer.
    if (!started) {
      started = true;
      HomePluginScanner homePluginScanner = new HomePluginScanner(context);
      homePluginScanner.scanPlugins();
    }
  }

  @Override
  public void onPluginFound(String packageName, List<HomePlugin> homePlugins) {
    PluginEntry pluginEntry = new PluginEntry();
    pluginEntry.packageName = packageName;
    String pluginLabel = null;
    try {
      // A missing package is logged and leaves the label null rather than dropping the entry.
      ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
      CharSequence label = applicationInfo.loadLabel(context.getPackageManager());
      if (label != null) {
        pluginLabel = label.toString();
      }
    } catch (PackageManager.NameNotFoundException e) {
      Log.w("HomePluginScanner", "plugin not found", e);
    }
    pluginEntry.label = pluginLabel;
    // The list is copied, so later changes to the caller's list do not reach the map.
    pluginsByPackage.put(pluginEntry, new ArrayList<>(homePlugins));
    reload();
  }

  @Override
  public void onPluginValuesChanged(String packageName, int fieldId, FieldValues values) {
    //not interested here
  }

  public Map<PluginEntry, List<HomePlugin>> getPluginsByPackage() {
    return pluginsByPackage;
  }

  public ComponentName findSettingsComponent(String packageName, int fieldId) {
    for (Map.Entry<PluginEntry, List<HomePlugin>> entry : pluginsByPackage.entrySet()) {
      PluginEntry pluginEntry = entry.getKey();
      // Returns the settings component of the first plugin in the matching package whose field id
      // matches, or null when none does.
      if (!pluginEntry.packageName.equals(packageName)) continue;
      List<HomePlugin> homePlugins = entry.getValue();
      for (int j = 0, len = homePlugins.size(); j < len; j++) {
        HomePlugin homePlugin = homePlugins.get(j);
        if (homePlugin.mFieldId == fieldId) return homePlugin.mSettingsComponentName;
      }
    }
    return null;
  }
}
