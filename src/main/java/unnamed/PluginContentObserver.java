package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.valvoria.appsi.Appsi;

/**
 * Watches the stored plugin configuration (the enabled datasets) and reloads it on every change.
 */
public class PluginContentObserver extends ContentObserver {
    final Appsi appsi;

    public PluginContentObserver(Appsi appsi, Handler handler) {
        super(handler);
        this.appsi = appsi;
    }

    @Override
    public void onChange(boolean selfChange) {
        appsi.loadDatasets();
    }
}
