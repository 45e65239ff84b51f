package unnamed;

import android.net.Uri;

import com.valvoria.appsi.Appsi;

public class DelayedUpdateTask implements Runnable {
    final Appsi appsi;
    final Uri uri;
    final boolean forceReload;

    public DelayedUpdateTask(Appsi appsi, Uri uri, boolean forceReload) {
        this.appsi = appsi;
        this.uri = uri;
        this.forceReload = forceReload;
    }

    @Override
    public void run() {
        // forceReload only chooses between FLAG_FORCE_LEFT and FLAG_FORCE_RIGHT. The first
        // argument is always null.
        appsi.openSidebar(null, uri, forceReload ? Appsi.FLAG_FORCE_LEFT : Appsi.FLAG_FORCE_RIGHT, true, false);
    }
}
