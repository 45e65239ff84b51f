package unnamed;

import android.net.Uri;

import com.valvoria.appsi.Appsi;

public class OpenSidebarTask implements Runnable {
    final Appsi appsi;
    final Uri uri;
    final boolean forceLeft;

    public OpenSidebarTask(Appsi appsi, Uri uri, boolean forceLeft) {
        this.appsi = appsi;
        this.uri = uri;
        this.forceLeft = forceLeft;
    }

    @Override
    public void run() {
        // forceLeft only chooses between FLAG_FORCE_LEFT and FLAG_FORCE_RIGHT. The first
        // argument is always null.
        appsi.openSidebar(null, uri, forceLeft ? Appsi.FLAG_FORCE_LEFT : Appsi.FLAG_FORCE_RIGHT, true, false);
    }
}
