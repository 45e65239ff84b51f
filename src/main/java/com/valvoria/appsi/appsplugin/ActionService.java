package com.valvoria.appsi.appsplugin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

/**
 * Click service of the app's own dataset (xml/appsi_configuration): a clicked app row carries its
 * flattened launcher component as the clicked id, and that app is started.
 */
public class ActionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String clicked = intent.getStringExtra("org.nickm.enlaunch.appsi.EXTRA_CLICKED_ID");
        ComponentName component = clicked == null ? null : ComponentName.unflattenFromString(clicked);
        if (component != null) {
            Intent launch = new Intent(Intent.ACTION_MAIN);
            launch.addCategory(Intent.CATEGORY_LAUNCHER);
            launch.setComponent(component);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(launch);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
