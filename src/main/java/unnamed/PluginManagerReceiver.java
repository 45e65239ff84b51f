/*
 * Broadcast receiver that forwards every broadcast it receives, with its context and intent, to
 * the plugin manager activity's outdated-plugin handler, without filtering.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvoria.appsi.PluginManagerActivity;

public class PluginManagerReceiver extends BroadcastReceiver {
    final PluginManagerActivity activity;

    public PluginManagerReceiver(PluginManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handlePluginOutdated(context, intent);
    }
}
