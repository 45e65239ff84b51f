package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * An instance of this class queries information about other extensions installed on the system.
 */
public class ExtensionScanner {

    private Context context;

    /**
     * Constructor
     * @param context the context object to be used
     */
    public ExtensionScanner(Context context) {
        if ( context == null ) {
            throw new RuntimeException("context == null");
        }
        this.context = context;
    }

    /**
     * Find the currently installed extensions. Be care 'cause this method queries and takes some
     * time to return.
     *
     * @return the list of currently installed extensions
     */
    public List<ExtensionEntry> findExtensions() {
        // Queries the package manager synchronously. The result keeps query order and can be
        // empty.
        PackageManager pm = context.getPackageManager();

        // Find all installed extensions
        List<ResolveInfo> extensionResolveInfos = pm.queryIntentServices(new Intent("com.google.android.apps.dashclock.Extension"), 0);
        // Every service answering the DashClock extension intent is a candidate, and the list is
        // sized for all of them.
        final int resolveInfoCount = extensionResolveInfos.size();
        List<ExtensionEntry> entries = new ArrayList<ExtensionEntry>( resolveInfoCount );
        for (int i = 0; i < resolveInfoCount; i++) {
            ResolveInfo extensionResolveInfo = extensionResolveInfos.get(i);
            String packageName = extensionResolveInfo.serviceInfo.packageName;
            String className = extensionResolveInfo.serviceInfo.name;
            // String.valueOf turns a null label into the text "null".
            String title = String.valueOf(extensionResolveInfo.loadLabel(context.getPackageManager()));

            ComponentName cn = new ComponentName(packageName, className);
            boolean worldReadable;
            try {
                // A component that cannot be found is logged and treated as not world readable, so
                // it is left out.
                ServiceInfo si = pm.getServiceInfo(
                    cn, PackageManager.GET_META_DATA);
                Bundle metaData = si.metaData;
                // Missing metadata or a missing key both count as false. Only entries with the
                // flag set to true are kept.
                worldReadable = metaData != null &&
                    metaData.getBoolean("worldReadable", false);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("DashClockExtensionScanner", "error getting meta data", e);
                worldReadable = false;
            }

            if (worldReadable) {
                entries.add( new ExtensionEntry(packageName, className, title) );
            }
        }

        return entries;
    }
}
