/*
 * Wraps a service start in a Runnable so it can be posted and run later, starting the given intent
 * through Appsi.
 */
package unnamed;

import android.content.Intent;

import com.valvoria.appsi.Appsi;

public class StartServiceTask implements Runnable {
    final Appsi appsi;
    final Intent intent;

    public StartServiceTask(Appsi appsi, Intent intent) {
        this.appsi = appsi;
        this.intent = intent;
    }

    @Override
    public void run() {
        appsi.startService(intent);
    }
}
