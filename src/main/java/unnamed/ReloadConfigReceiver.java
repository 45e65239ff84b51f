package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvoria.appsi.Appsi;

/**
 * This broadcast receiver reloads the hotspots
 */
public class ReloadConfigReceiver extends BroadcastReceiver {
    final Appsi appsi;

    public ReloadConfigReceiver(Appsi appsi) {
        this.appsi = appsi;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Any other action is ignored.
        if ("com.valvoria.appsi.RELOAD_CONFIGURATION".equals(action)) {
            // Existing sidebar views are removed before the hotspots are loaded again.
            appsi.removeSidebarViews();
            appsi.loadHotspots();
        }
    }
}
