package unnamed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;

import com.valvoria.appsi.home.service.HomeServiceProvider;
import com.valvoria.appsi.widget.AppsAppWidgetProvider;
import com.valvoria.appsisupport.internal.HomePlugin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test support: the app keeps process singletons and static lists, while each Robolectric test
 * runs in a fresh application; {@link #forget()} drops them so no test sees an earlier test's
 * context, database, observers, listeners or cached items. {@link #reset()} also binds the app's
 * own HomeServiceProvider in-process, as the system would. The other helpers are the steps
 * several test classes share.
 */
public class HomeRegistries {

    /** Called by each test's @Before, so tests don't depend on the order they run in. */
    public static void forget() throws Exception {
        field(AppsiDatabaseHelper.class, "instance").set(null, null);
        field(FavoritesDbHelper.class, "instance").set(null, null);
        field(DependencyMonitor.class, "instance").set(null, null);
        field(HomePluginRegistry.class, "instance").set(null, null);
        field(AppsAppWidgetProvider.class, "sharedHelper").set(null, null);
        ((Map<?, ?>) field(AdapterRegistry.class, "adapters").get(null)).clear();
        ((Collection<?>) field(SidebarContentLoader.class, "loadingUris").get(null)).clear();
        ((Collection<?>) field(SidebarContentLoader.class, "listeners").get(null)).clear();
        ((Map<?, ?>) field(UriItemsCache.class, "uriItems").get(UriItemsCache.getInstance())).clear();
    }

    public static void reset() throws Exception {
        forget();
        Application app = RuntimeEnvironment.getApplication();
        HomeServiceProvider provider = Robolectric.buildService(HomeServiceProvider.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HomeServiceProvider.class), provider.onBind(null));
    }

    /** Runs the main looper once, then gives background threads 10 ms. */
    public static void pause() {
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper for a while, so that background work can finish. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after about ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Installs a launchable app whose activity is pkg.Main; returns its flattened component. */
    public static String installApp(String pkg, String label) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = pkg + ".Main";
        info.nonLocalizedLabel = label;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName component = new ComponentName(pkg, info.name);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component.flattenToString();
    }

    /**
     * Installs another app that answers the plugin action for its package, with these resources;
     * returns its answer.
     */
    public static ResolveInfo installPlugin(String pkg, Resources resources) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Plugin";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        pm.addResolveInfoForIntent(new Intent("org.nickm.enlaunch.appsi.ACTION_APPSI").setPackage(pkg), resolve);
        ShadowPackageManager.resources.put(pkg, resources);
        return resolve;
    }

    /** A hotspot row on the right edge for the dataset. */
    public static ContentValues hotspot(String datasetUri) {
        ContentValues values = new ContentValues();
        values.put("datasetUri", datasetUri);
        values.put("pluginHeight", 0.2f);
        values.put("pluginYposition", 0.5f);
        values.put("left", 0);
        values.put("needsConfiguration", 0);
        values.put("name", "test");
        return values;
    }

    public static void insertHotspot(String datasetUri) {
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(HotspotsUris.HOTSPOTS_URI, hotspot(datasetUri));
    }

    /** Whether the dataset is enabled (has a config row). */
    public static boolean isStored(Uri dataset) {
        for (DatasetRecord record : AppsiDatabase.queryDatasets(RuntimeEnvironment.getApplication())) {
            if (record.uri.equals(dataset)) {
                return true;
            }
        }
        return false;
    }

    /** A tile of the app's own home plugin. */
    public static EditorItem tile(int fieldId) {
        return EditorItem.fromPlugin(new HomePlugin("com.valvoria.appsi", fieldId, 0, 0, null, null, null));
    }

    /** Stores the home items, in this order. */
    public static void store(EditorItem... items) {
        ContentValues[] values = new ContentValues[items.length];
        for (int i = 0; i < items.length; i++) {
            values[i] = new ContentValues();
            items[i].fillValues(i, values[i]);
        }
        RuntimeEnvironment.getApplication().getContentResolver()
                .bulkInsert(HomeContract.CONTENT_URI, values);
    }

    /** Base of the stand-in providers, which only answer queries. */
    public abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
