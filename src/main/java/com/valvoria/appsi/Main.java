/*
 * The launch entry point. It starts the Appsi service with sendBroadcastAfterFirstOpen set to
 * false, opens the preferences screen and finishes itself so it stays off the back stack.
 */
package com.valvoria.appsi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Main extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startAppsi(false);

        Intent intent = new Intent(this, AppsiPreferencesActivity.class);
        startActivity(intent);
        finish();
    }

    private void startAppsi(boolean sendBroadcastAfterFirstOpen) {
        Intent intent = new Intent(this, Appsi.class);
        intent.putExtra("sendBroadcastAfterFirstOpen", sendBroadcastAfterFirstOpen);
        startService(intent);
    }

}
