/*
 * Each observer belongs to one plugin connection, and that connection's sendUpdate either binds
 * the extension service or asks the connected service to update. The handler passed in decides
 * which thread the callbacks run on.
 */
package unnamed;

import android.annotation.TargetApi;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.google.android.apps.dashclock.api.DashClockExtension;

/**
 * Any change under a watched URI requests a content-changed update.
 */
class ContentChangeObserver extends ContentObserver {

    final HomePluginConnection owner;

    public ContentChangeObserver(HomePluginConnection owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        // This calls sendUpdate directly rather than requestUpdate, so the connection's screen-on
        // flag plays no part here.
        owner.sendUpdate(DashClockExtension.UPDATE_REASON_CONTENT_CHANGED);
        super.onChange( selfChange );
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // super runs onChange(boolean), which sends the update once.
        super.onChange( selfChange, uri );
    }
}
