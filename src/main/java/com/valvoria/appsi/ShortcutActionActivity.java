package com.valvoria.appsi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.BroadcastHub;

/**
 * An activity that asks the sidebar to open and finishes immediately afterwards.
 */
public class ShortcutActionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);

        // dispatch the intent with the open-sidebar-from-shortcut action
        intent.setAction("com.valvoria.appsi.ACTION_OPEN_SIDEBAR_FROM_SHORTCUT");
        BroadcastHub.getInstance(this).dispatch(intent);
        finish();
    }
}
