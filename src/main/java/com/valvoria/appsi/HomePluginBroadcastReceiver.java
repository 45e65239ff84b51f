package com.valvoria.appsi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.EditorItemFilter;

/**
 * A broadcast receiver to handle update requests for homeplugins. The request carries the
 * plugin package, the field id and whether the update is forced.
 */
public class HomePluginBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the home plugin update action is handled. Any other action is ignored.
        if (intent.getAction().equals("com.valvoria.appsi.UPDATE_HOME_PLUGIN")) {
            reloadHomePlugin(context, intent);
        }
    }

    private void reloadHomePlugin(Context context, Intent intent) {
        int id = intent.getIntExtra("com.valvoria.appsi.EXTRA_UPDATE_HOME_PLUGIN_FIELD_ID", -1);
        String name = intent.getStringExtra("com.valvoria.appsi.EXTRA_UPDATE_HOME_PLUGIN_PACKAGE");
        boolean forced = intent.getBooleanExtra("com.valvoria.appsi.EXTRA_UPDATE_HOME_PLUGIN_FORCED_UPDATE",
                false);
        // The field id and the package name are both required. A missing id arrives as -1, and
        // either gap drops the request without logging. A missing forced flag means false.
        if (id == -1 || name == null) {
            return;
        }

        Log.i("Appsi", "received reload request for homeplugin: " + name + " field: " + id);
        EditorItemFilter.requestHomePluginUpdate(context, name, id, forced);
    }
}
