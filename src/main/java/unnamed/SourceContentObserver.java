/*
 * Reacts to any change under a plugin field's source URI by sending an update broadcast for that
 * package and field, with the forced-update flag set.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class SourceContentObserver extends ContentObserver {
    private Context context;
    private String packageName;
    private int fieldId;

    public SourceContentObserver(Handler handler, Context context,
                                 String packageName, int fieldId) {
        super(handler);
        this.packageName = packageName;
        this.fieldId = fieldId;
        this.context = context;
    }


    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Runs on the thread of the handler passed to the constructor, which is the main-looper
        // handler when the observer is created by DependencyMonitor.
        DependencyMonitor.sendUpdateBroadcast(context, packageName, fieldId, true);
    }

    /**
     * The platform delivers this overload from API 16. Its super call runs the one-argument form,
     * which sends the broadcast once.
     */
    @TargetApi(16)
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
    }
}
