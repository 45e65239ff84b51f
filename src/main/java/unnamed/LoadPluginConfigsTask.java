/*
 * Loads plugin configurations through PluginScanner off the UI thread and passes the list to
 * setConfigurations of the activity given to the constructor.
 */
package unnamed;

import android.content.Context;

import com.valvoria.appsi.HotspotsManagerActivity;
import com.valvoria.appsi.plugins.PluginScanner;
import com.valvoria.appsi.plugins.PluginScanner.AppsiConfiguration;

import java.lang.ref.WeakReference;
import java.util.List;

public class LoadPluginConfigsTask extends BackgroundTask<Void, Void, List<AppsiConfiguration>>{

  final WeakReference<HotspotsManagerActivity> activityRef;
  final HotspotsManagerActivity activity;

  public LoadPluginConfigsTask(HotspotsManagerActivity hotspotsManagerActivity, WeakReference<HotspotsManagerActivity> activityRef) {
    super();
    this.activity = hotspotsManagerActivity;
    this.activityRef = activityRef;
  }

  @Override
  protected List<AppsiConfiguration> doInBackground(Void... params) {
    Context context = activityRef.get();
    // Without a live context the scan is skipped; onPostExecute still calls setConfigurations
    // through the strong field, which then receives null.
    if (context == null) return null;

    PluginScanner pluginScanner = PluginScanner.getInstance();
    return pluginScanner.loadConfigurations(context);
  }

  @Override
  protected void onPostExecute(List<AppsiConfiguration> result) {
    activity.setConfigurations(result);
  }
}
