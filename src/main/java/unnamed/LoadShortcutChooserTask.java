/*
 * Builds the shortcut chooser entries off the main thread, then shows them. The background step
 * queries dataset records and plugin configurations and lets the picker build the items; the
 * result step opens the chooser. The host is held weakly, and each step stops if it has been
 * collected.
 */
package unnamed;

import android.content.Context;

import com.valvoria.appsi.plugins.PluginScanner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class LoadShortcutChooserTask extends BackgroundTask<Void, Void, List<ListItem>> {

    final ShortcutPicker picker;
    final WeakReference<ShortcutHost> hostRef;

    LoadShortcutChooserTask(ShortcutPicker picker, WeakReference<ShortcutHost> hostRef) {
        this.picker = picker;
        this.hostRef = hostRef;
    }

    @Override
    protected List<ListItem> doInBackground(Void... params) {
        ShortcutHost host = hostRef.get();
        // A weak reference is never refilled once cleared, so onPostExecute then also finds no
        // host and shows nothing.
        if (host == null) return null;

        Context context = host.getContext();

        List<DatasetRecord> datasetRecords = AppsiDatabase.getInstance().queryDatasets(context);
        List<PluginScanner.AppsiConfiguration> configurations = PluginScanner.getInstance()
                .loadConfigurations(context);
        List<ListItem> items = new ArrayList<ListItem>();

        picker.buildItems(items, datasetRecords, configurations);

        return items;
    }

    @Override
    protected void onPostExecute(List<ListItem> items) {

        ShortcutHost host = hostRef.get();
        if (host == null) return;

        picker.showChooser(items);

    }


}
