/*
 * Loads the stored dataset records off the UI thread and hands them to the plugin manager
 * activity. The context arrives as the first parameter, wrapped in a weak reference. If that
 * context has already been collected, the activity receives null instead of a list.
 */
package unnamed;

import android.content.Context;

import com.valvoria.appsi.PluginManagerActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class PluginListLoader
        extends ListBackgroundTask<WeakReference<Context>, Void, List<DatasetRecord>> {
    final PluginManagerActivity activity;

    public PluginListLoader(PluginManagerActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<DatasetRecord> doInBackground(WeakReference<Context>... params) {
        Context c = params[0].get();
        List<DatasetRecord> result = null;
        if (c != null) {
            AppsiDatabase.getInstance();
            result = AppsiDatabase.queryDatasets(c);
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<DatasetRecord> result) {
        // Runs after the background query, so result may be null here.
        activity.showPlugins(result);
    }
}
