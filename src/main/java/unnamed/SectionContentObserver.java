/*
 * Turns content changes on one watched source URI into reload messages on the monitor's handler,
 * collapsing bursts of changes into fewer reloads.
 */
package unnamed;

import android.annotation.TargetApi;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

class SectionContentObserver extends ContentObserver {

    final DependencyMonitor monitor;
    private Handler handler;
    /**
     * Zero at construction, so the first change posts at once.
     */
    long lastChangeTime;
    private Uri uri;

    public SectionContentObserver(DependencyMonitor monitor,
                                  Handler handler, Uri uri) {
        super(handler);
        this.monitor = monitor;
        this.handler = handler;
        this.uri = uri;
    }

    @Override
    public void onChange(boolean selfChange) {
        scheduleReload();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        scheduleReload();
    }

    private void scheduleReload() {
        // A change more than 1500 ms after the previous one posts immediately; otherwise the
        // pending reload for this Uri object is removed and replaced by one delayed 1500 ms.
        // Example: changes at 0, 500 and 1000 ms give one reload at once and one at 2500 ms.
        if (lastChangeTime + 1500 < System.currentTimeMillis()) {
            Message msg = handler.obtainMessage(DependencyMonitor.RELOAD_WHAT, uri);
            msg.sendToTarget();
        } else {
            handler.removeMessages(DependencyMonitor.RELOAD_WHAT, uri);
            Message msg = handler.obtainMessage(DependencyMonitor.RELOAD_WHAT, uri);
            handler.sendMessageDelayed(msg, 1500);
        }

        // Updated on both paths, so every change extends the quiet window.
        lastChangeTime = System.currentTimeMillis();
    }
}
