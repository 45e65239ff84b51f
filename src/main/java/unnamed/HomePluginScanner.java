/*
 * Collects the home plugins that installed packages offer. scanPlugins queries services that
 * answer the home-plugin intent action, clears earlier results, marks each package as pending in
 * scannedPackages and asks that package's adapter from AdapterRegistry to scan. Adapters report
 * back through addPlugins, which resolves the app label, stores a copy of the list under a
 * PluginEntry and removes the package from the pending set. The constructor registers the scanner
 * with AdapterRegistry so it receives these callbacks.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.valvoria.appsisupport.internal.FieldValues;
import com.valvoria.appsisupport.internal.HomePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomePluginScanner implements HomePluginListener {
    /**
     * True only while the loop in scanPlugins runs.
     */
    boolean scanning;
    /**
     * Packages asked to scan that have not yet reported through addPlugins; this set is not
     * cleared when a new scan starts.
     */
    private Set<String> scannedPackages = new HashSet<String>();
    /**
     * Keyed by package name and label, so a later report with the same pair replaces the earlier
     * list.
     */
    private Map<PluginEntry, List<HomePlugin>> pluginsByEntry =
            new HashMap<PluginEntry, List<HomePlugin>>();
    private Context context;

    public HomePluginScanner(Context context) {
        if(context==null) {
            throw new RuntimeException("context == null");
        }
        this.context = context;
        AdapterRegistry.register(this);
    }

    public void scanPlugins() {
        Intent intent = new Intent("com.valvoria.appsi.APPSI_HOME_PLUGIN");
        List<ResolveInfo> ris = context.getPackageManager().queryIntentServices(intent, 0);
        int len = ris.size();
        scanning = true;

        // Clearing first means packages that no longer offer the service drop out of the results.
        pluginsByEntry.clear();

        for (int i = 0; i < len; i++) {
            ResolveInfo info = ris.get(i);
            ServiceInfo serviceInfo = info.serviceInfo;
            String packageName = serviceInfo.packageName;
            scannedPackages.add(packageName);
            AdapterRegistry.getPluginAdapter(context, packageName).scanPlugins();
        }
        scanning = false;
    }

    @Override
    public void onFieldValuesChanged(String packageName, int id, FieldValues values) {

    }

    @Override
    public void addPlugins(String packageName, List<HomePlugin> plugins) {
        PluginEntry entry = new PluginEntry();
        entry.packageName = packageName;

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            CharSequence charSequence = info.loadLabel(context.getPackageManager());
            entry.label = charSequence==null ? null : charSequence.toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("HomePluginScanner", "plugin not found", e);
        }


        // Copied, so later changes to the caller's list do not alter the stored result.
        pluginsByEntry.put(entry, new ArrayList<HomePlugin>(plugins));
        scannedPackages.remove(packageName);
    }

}
