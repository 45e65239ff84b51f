package unnamed;

import com.valvoria.appsi.Appsi;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Background task that will perform a query on the AppsiDatabase and returns a list of
 * dataset records
 */
public class LoadShortcutsTask extends BackgroundTask<Void, Void, List<DatasetRecord>> {
    /**
     * A weak reference, so a pending query does not keep Appsi alive.
     */
    private final WeakReference<Appsi> appsiRef;

    public LoadShortcutsTask(Appsi appsi) {
        this.appsiRef = new WeakReference<Appsi>(appsi);
    }

    @Override
    protected List<DatasetRecord> doInBackground(Void... params) {
        Appsi appsi = appsiRef.get();
        // If Appsi is collected here, it is also gone in onPostExecute, so setPluginDatasets is
        // skipped.
        return appsi == null ? null : AppsiDatabase.queryDatasets(appsi);
    }

    @Override
    protected void onPostExecute(List<DatasetRecord> value) {
        Appsi appsi = appsiRef.get();
        if (appsi != null) {
            appsi.setPluginDatasets(value);
        }
    }
}
