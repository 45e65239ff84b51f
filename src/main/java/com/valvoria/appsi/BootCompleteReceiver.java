/*
 * Starts the Appsi service for any broadcast it receives, without checking the intent's action.
 */
package com.valvoria.appsi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent start = new Intent(context, Appsi.class);
        context.startService(start);
    }
}
