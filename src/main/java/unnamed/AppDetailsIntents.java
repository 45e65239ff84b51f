/*
 * Opens system screens for another installed app, picked by the package of a ComponentName: its
 * details page in Settings, or the uninstall prompt. Each method builds one Intent and starts it
 * at once through the given Context.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class AppDetailsIntents {

    /**
     * Only the package name of app is used, not its class. A null app throws
     * NullPointerException.
     */
    public static void openAppDetails(Context context, ComponentName app) {
        boolean hasFroyo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
        boolean hasGingerbread = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
        Intent settingsIntent = new Intent();
        String pkg = app.getPackageName();
        // API 9 and later use the public application-details action with a package: URI, so no
        // Settings class name is needed.
        if (hasGingerbread) {
            Uri uri = Uri.parse("package:" + pkg);
            Intent appInfoIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            // NEW_TASK lets a Context that is not an Activity, such as a Service or the
            // application, start the activity.
            appInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appInfoIntent);

        } else if (hasFroyo) {
            // Below API 9 the Settings activity is named directly; API 8 passes the package under
            // the pkg extra, older releases under the key used in the else branch.
            settingsIntent.setAction("android.intent.action.VIEW");
            settingsIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            settingsIntent.putExtra("pkg", pkg);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settingsIntent);

        } else {
            settingsIntent.setAction("android.intent.action.VIEW");
            settingsIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            settingsIntent.putExtra("com.android.settings.ApplicationPkgName", pkg);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settingsIntent);

        }
    }

    public static void uninstallPackage(Context context, ComponentName app) {
        Uri packageURI = Uri.parse("package:" + app.getPackageName());
        // ACTION_DELETE with a package: URI opens the system uninstall confirmation rather than
        // removing the app directly.
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(uninstallIntent);
    }
}
