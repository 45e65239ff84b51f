package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvoria.appsi.PluginPopup;

/**
 * Applies a plugin result to the popup, then unregisters the receiver that the popup returns from
 * getResultReceiver.
 */
public class PluginPopupReceiver extends BroadcastReceiver {
    final PluginPopup popup;

    public PluginPopupReceiver(PluginPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // process incoming data.
        popup.applyPluginResult(intent);
        // only one result is expected, so unregister the receiver.
        popup.getContext().unregisterReceiver(PluginPopup.getResultReceiver(popup));
    }
}
