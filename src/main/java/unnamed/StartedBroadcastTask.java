package unnamed;

import android.content.Intent;

import com.valvoria.appsi.Appsi;

/**
 * A task that sends a status broadcast telling that Appsi has started
 */
public class StartedBroadcastTask implements Runnable {
    final Appsi appsi;

    public StartedBroadcastTask(Appsi appsi) {
        this.appsi = appsi;
    }

    @Override
    public void run() {
        // The broadcast is built and sent when the task runs, not when it is constructed.
        Intent intent = new Intent("com.valvoria.appsi.ACTION_STARTED");
        appsi.sendBroadcast(intent);
    }
}
