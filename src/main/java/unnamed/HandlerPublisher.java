/*
 * Binder callback given to the extension. Each call arrives on a binder thread and becomes a
 * Handler message with code 1 to 4, so ExtensionMessageHandler does the work on the handler's
 * thread. The handler is held weakly, so once it is collected, calls are dropped silently.
 */
package unnamed;

import android.os.Handler;

import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import java.lang.ref.WeakReference;

class HandlerPublisher extends IExtensionHost.Stub {

    private WeakReference<Handler> handlerRef;

    HandlerPublisher(Handler handler) {
        handlerRef = new WeakReference<Handler>( handler );
    }

    @Override
    public void publishUpdate(ExtensionData data) {
        Handler h = handlerRef.get();
        if (h!=null) {
            h.obtainMessage( 1, data ).sendToTarget();
        }
    }

    @Override
    public void addWatchContentUris(String[] uris) {
        Handler h = handlerRef.get();
        if (h!=null) {
            h.obtainMessage( 2, uris ).sendToTarget();
        }
    }

    @Override
    public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
        Handler h = handlerRef.get();
        if (h!=null) {
            // The flag travels in arg1 as 1 or 0, with no object.
            h.obtainMessage( 3, updateWhenScreenOn ? 1 : 0, 0, null ).sendToTarget();
        }
    }

    @Override
    public void removeAllWatchContentUris() {
        Handler h = handlerRef.get();
        if (h!=null) {
            h.obtainMessage( 4 ).sendToTarget();
        }
    }
}
