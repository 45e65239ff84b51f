/*
 * Keeps one shared registry that maps watched content URIs to the section URIs depending on them,
 * and reloads those sections when the watched content changes. registerDependencies records each
 * pairing and registers a SectionContentObserver for each distinct source URI. Observer
 * notifications become messages on a main-looper Handler, whose UpdateHandlerCallback calls
 * notifyDependents; that builds a SidebarContentLoader for each dependent and loads it.
 * Separately, observeSources keeps per-plugin-field observer lists that trigger update broadcasts,
 * and static helpers build and parse section, dataset, search and homeplugin URIs.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.valvoria.appsi.plugins.PluginScanner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DependencyMonitor {

    public static final Uri BASE_URI = Uri.parse("home://com.valvoria.appsi/");

    /**
     * Message code that SectionContentObserver posts and UpdateHandlerCallback matches, so both
     * sides must read this same value.
     */
    public static int RELOAD_WHAT = 1;
    private static DependencyMonitor instance;
    private Handler handler;
    private Context context;
    /**
     * Key is a watched source URI, value the set of section URIs to reload for it;
     * registerDependency adds a key here only together with its observer in sectionObservers.
     */
    private Map<Uri, Set<Uri>> dependents = new HashMap<Uri, Set<Uri>>();
    private Map<Uri, ContentObserver> sectionObservers = new HashMap<Uri, ContentObserver>();
    /**
     * Keyed by the homeplugin URI from homePluginUri, so each package and widget pair owns one
     * list that observeSources replaces on every call.
     */
    private Map<Uri, List<ContentObserver>> sourceObservers =
            new HashMap<Uri, List<ContentObserver>>();

    private DependencyMonitor(Context context) {
        this.context = context;
        // Bound to the main looper, so observer callbacks and the reloads started from
        // notifyDependents run on the main thread.
        this.handler = new Handler(Looper.getMainLooper(), new UpdateHandlerCallback(this));
    }

    /**
     * Creates the instance on first use and keeps the application context rather than the
     * caller's; later calls ignore their context argument, and synchronization stops two first
     * calls from creating two instances.
     */
    public synchronized static DependencyMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new DependencyMonitor(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isSectionUri(Uri uri) {
        return "section".equals(uri.getScheme());
    }

    public static boolean isSearchUri(Uri uri) {
        return "search".equals(uri.getScheme());
    }

    public static boolean isLiveFolderUri(Uri uri) {
        return "livefolder".equals(uri.getScheme());
    }

    /**
     * Splits on ';' and registers each entry, using |= so every entry is processed rather than
     * stopping at the first success; returns true if at least one pairing was new, and false for
     * null input.
     */
    public boolean registerDependencies(String dependencies, Uri dependentUri) {
        boolean registered = false;
        if (dependencies != null) {
            String[] dependencyArray = dependencies.split(";");
            for (String dependency : dependencyArray) {
                registered |= registerDependency(dependency, dependentUri);
            }

        }
        return registered;
    }

    /**
     * The first call for a source URI registers an observer with notifyForDescendants true, so
     * changes below that URI also fire, and creates an empty dependent set; later calls only add
     * the dependent, returning false when the pair already exists.
     */
    synchronized private boolean registerDependency(String uri, Uri dependentUri) {
        Uri dependency = Uri.parse(uri);
        if (!dependents.containsKey(dependency)) {
            ContentObserver observer = new SectionContentObserver(this, handler, dependency);
            ContentResolver resolver = context.getContentResolver();
            resolver.registerContentObserver(dependency, true, observer);
            sectionObservers.put(dependency, observer);
            dependents.put(dependency, new HashSet<Uri>());
        }

        Set<Uri> uris = dependents.get(dependency);
        if (!uris.contains(dependentUri)) {
            uris.add(dependentUri);
            return true;
        }
        return false;
    }

    public static Uri sectionUri(String packageName, Uri datasetUri, int sectionId) {
        return Uri.parse(
                "section://" + packageName + "/" + getFirstSegmentInt(datasetUri) + "/" + sectionId
        );
    }

    public static Uri datasetUri(String packageName, int datasetId) {
        return Uri.parse(
                "dataset://" + packageName + "/" + datasetId
        );
    }

    /**
     * The query is encoded into a single path segment, so slashes or spaces in it do not split the
     * path.
     */
    public static Uri searchUri(String packageName, String query) {
        return Uri.parse(
                "search://" + packageName + "/" + Uri.encode(query)
        );
    }

    /**
     * Runs from UpdateHandlerCallback; an unknown source, or one with no dependents, returns
     * without loading anything.
     */
    final void notifyDependents(Uri sourceUri) {
        Set<Uri> dependentList = dependents.get(sourceUri);
        if (dependentList == null || dependentList.isEmpty()) return;
        for (Uri dependentUri : dependentList) {
            reloadSection(dependentUri);
        }
    }

    public Loadable createSectionLoader(int sectionId, PluginScanner.Section section,
                                    PluginScanner.Dataset dataset,
                                    SparseArray<Bitmap> bitmapCache) {
        return new SidebarContentLoader(sectionId, section, dataset, context, bitmapCache);
    }

    /**
     * Loads synchronously on the calling thread, which is the main thread when reached through
     * notifyDependents.
     */
    public void reloadSection(Uri uri) {
        Log.i("DependencyMonitor", "reload needed for section: " + uri);

        Loadable loadable = new SidebarContentLoader(uri, context);
        try {
            loadable.load();
        } catch (LoaderException e) {

        }
    }

    /**
     * Reloads every dependent section whose authority equals the package name, matching URIs built
     * by sectionUri, which use the package as authority; a section listed under several sources
     * reloads once per listing.
     */
    public static void onPackageChanged(Context context, String pkg) {
        // check all dependent tables of this package
        Collection<Set<Uri>> possibleUris = getInstance(context).dependents.values();

        if (possibleUris.isEmpty()) {
            return;
        }

        for (Set<Uri> uris : possibleUris) {
            for (Uri uri : uris) {
                String authority = getAuthority(uri);
                if (pkg.equals(authority)) {
                    Log.i("DependencyMonitor", "reloading " + uri.toString()
                            + " because of package change");
                    getInstance(context).reloadSection(uri);
                }
            }
        }
    }

    /**
     * Existing observers for this package and widget are unregistered and the list cleared before
     * new ones are added, so repeated calls do not stack duplicate observers; an empty array
     * leaves the pair with none.
     */
    public void observeSources(String[] sourceUris, String packageName, int widgetId) {
        Uri pluginUri = homePluginUri(packageName, widgetId);

        ContentResolver resolver = context.getContentResolver();

        List<ContentObserver> observers = sourceObservers.get(pluginUri);

        if (observers != null) {
            int len = observers.size();
            for (int i = 0; i < len; i++) {
                ContentObserver observer = observers.get(i);
                resolver.unregisterContentObserver(observer);
            }
            observers.clear();

        } else {
            observers = new ArrayList<ContentObserver>();
            sourceObservers.put(pluginUri, observers);
        }

        for (String uri : sourceUris) {
            // Each source URI gets its own SourceContentObserver, which watches descendants and
            // reports to the same package and widget.
            SourceContentObserver observer =
                    new SourceContentObserver(handler, context, packageName, widgetId);
            Uri target = Uri.parse(uri);
            resolver.registerContentObserver(target, true, observer);
            observers.add(observer);
        }
    }

    /**
     * The intent names its receiver class explicitly, so it goes only to that receiver;
     * dataChanged travels as the forced-update extra.
     */
    public static void sendUpdateBroadcast(Context context,
                                           String packageName, int widgetId, boolean dataChanged) {

        Intent intent = new Intent("com.valvoria.appsi.UPDATE_HOME_PLUGIN");
        intent.setClassName("com.valvoria.appsi",
                "com.valvoria.appsi.HomePluginBroadcastReceiver");
        intent.putExtra("com.valvoria.appsi.EXTRA_UPDATE_HOME_PLUGIN_FORCED_UPDATE",
                dataChanged);
        intent.putExtra("com.valvoria.appsi.EXTRA_UPDATE_HOME_PLUGIN_FIELD_ID", widgetId);
        intent.putExtra("com.valvoria.appsi.EXTRA_UPDATE_HOME_PLUGIN_PACKAGE", packageName);
        context.sendBroadcast(intent);
    }

    public static String getAuthority(Uri uri) {
        return uri == null ? null : uri.getAuthority();
    }

    /**
     * A URI with no path segments makes get(0) throw IndexOutOfBoundsException.
     */
    public static String getFirstSegment(Uri uri) {
        return uri == null ? null : uri.getPathSegments().get(0);
    }

    public static int getFirstSegmentInt(Uri uri) {
        return Integer.parseInt(uri.getPathSegments().get(0));
    }

    public static Uri toDatasetUri(Uri uri) {
        return datasetUri(getAuthority(uri), getFirstSegmentInt(uri));
    }

    public static int getSecondSegmentInt(Uri uri) {
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    private static Uri homePluginUri(String packageName, int fieldId) {
        String uriString = "homeplugin://" + packageName + "/" + fieldId;
        return Uri.parse(uriString);
    }
}
