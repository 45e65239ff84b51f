/*
 * Base for a messenger-backed service endpoint. getBinder exposes a Messenger whose handler passes
 * request messages (what 102) to handleRequest and notification messages (what 103) to
 * handleNotification, both left to subclasses. buildStatusBundle builds a reply holding this app's
 * version name and code, the given status, and whether the dataset URI named in the message is
 * among the stored dataset records.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.util.List;

public abstract class ServiceBinderHelper {

    private Messenger messenger = new Messenger(new MessageDispatchHandler(this));

    public ServiceBinderHelper() {

    }

    /**
     * Looks up this app's own package info; logs the error and returns null if the lookup fails.
     */
    PackageInfo getOwnPackageInfo(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ServiceBinderHelper", "error", e);
        }
        return info;
    }

    protected abstract void handleRequest(Message message);

    protected abstract void handleNotification(Message message);

    public IBinder getBinder() {
        return messenger.getBinder();
    }

    /**
     * Returns null when the package info is unavailable or when the message names no activation
     * URI.
     */
    public Bundle buildStatusBundle(final Context context, final Message msg, int status) {
        Bundle data = null;
        PackageInfo packageInfo = getOwnPackageInfo(context);
        if (packageInfo != null) {
            data = new Bundle();
            data.putString("com.valvoria.appsisupport.EXTRA_APPSI_VERSION", packageInfo.versionName);

            //noinspection deprecation
            data.putInt("com.valvoria.appsisupport.EXTRA_APPSI_VERSION_CODE", packageInfo.versionCode);

            data.putInt("com.valvoria.appsisupport.EXTRA_APPSI_STATUS", status);

            // include activation status. If activationUri is not null, we provide either a
            // VALUE_PLUGIN_ACTIVE or a VALUE_PLUGIN_INACTIVE code
            Bundle msgData = msg.getData();
            Uri activationUri = msgData.getParcelable("com.valvoria.appsi.EXTRA_PLUGIN_ACTIVATION_DATASET_URI");

            AppsiDatabase.getInstance();
            // Scans every stored record before the URI is checked; a record matches when its URI
            // equals the requested one. Example: with records for URIs A and B, a request naming B
            // reports active and one naming C reports inactive.
            List<DatasetRecord> all = AppsiDatabase.queryDatasets(context);
            boolean active = false;
            for (DatasetRecord item : all) {
                if (item.uri.equals(activationUri)) {
                    active = true;
                    break;
                }
            }

            // The inactive value is written first and is overwritten only when a match was found.
            if (activationUri != null) {
                data.putString("com.valvoria.appsisupport.EXTRA_PLUGIN_ACTIVE",
                        "com.valvoria.appsisupport.VALUE_PLUGIN_INACTIVE");
                if (active) {
                    data.putString("com.valvoria.appsisupport.EXTRA_PLUGIN_ACTIVE",
                            "com.valvoria.appsisupport.VALUE_PLUGIN_ACTIVE");
                }
            } else {
                return null;
            }
        }
        return data;
    }

}
