/*
 * Answers an ordered running-status query with a result code that says whether Appsi is suspended,
 * and shuts Appsi down when asked to stop.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvoria.appsi.Appsi;

public class RunningStateReceiver extends BroadcastReceiver {
    final Appsi appsi;

    public RunningStateReceiver(Appsi appsi) {
        this.appsi = appsi;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.valvoria.appsi.ACTION_RUNNING".equals(action)) {
            if (Appsi.suspended) {
                // The result code only reaches the sender for an ordered broadcast. 3 reports
                // suspended, and 4 reports running and not suspended.
                setResultCode(3);
            } else {
                setResultCode(4);
            }
        } else if ("com.valvoria.appsi.ACTION_STOP_APPSI".equals(action)) {
            appsi.shutdown();
        }
    }
}
