package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.valvoria.appsi.Appsi;

/**
 * Watches the stored hotspots and reloads them, and so the strips, on every change.
 */
public class HotspotContentObserver extends ContentObserver {
    final Appsi appsi;

    public HotspotContentObserver(Appsi appsi, Handler handler) {
        super(handler);
        this.appsi = appsi;
    }

    @Override
    public void onChange(boolean selfChange) {
        appsi.loadHotspots();
    }
}
