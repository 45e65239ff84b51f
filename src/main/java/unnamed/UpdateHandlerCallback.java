/*
 * Passes reload messages from the monitor's handler to notifyDependents.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

class UpdateHandlerCallback implements Handler.Callback {

    final DependencyMonitor monitor;

    UpdateHandlerCallback(DependencyMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == DependencyMonitor.RELOAD_WHAT) {
            Uri uri = (Uri) msg.obj;
            monitor.notifyDependents(uri);
            return true;
        }
        // Returning false lets the Handler fall back to its own handleMessage for other codes.
        return false;
    }

}
