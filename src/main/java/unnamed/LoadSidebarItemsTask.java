package unnamed;

import com.valvoria.appsi.Appsi;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Background task that will perform a query on the AppsiDatabase and returns a list of
 * sidebar items
 */
public class LoadSidebarItemsTask extends BackgroundTask<Void, Void, List<Hotspot>> {
    /**
     * A weak reference, so a pending task does not keep Appsi alive.
     */
    private final WeakReference<Appsi> appsiRef;

    public LoadSidebarItemsTask(Appsi appsi) {
        this.appsiRef = new WeakReference<Appsi>(appsi);
    }

    @Override
    protected List<Hotspot> doInBackground(Void... params) {
        Appsi appsi = appsiRef.get();
        // Once cleared, a weak reference stays cleared, so this null never reaches setHotspots.
        return appsi == null ? null : AppsiDatabase.queryHotspots(appsi);
    }

    @Override
    protected void onPostExecute(List<Hotspot> value) {
        Appsi appsi = appsiRef.get();
        if (appsi != null) {
            appsi.setHotspots(value);
        }
    }
}
