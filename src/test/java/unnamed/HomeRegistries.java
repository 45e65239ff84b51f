package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.valvoria.appsi.home.service.HomeServiceProvider;
import com.valvoria.appsi.widget.AppsAppWidgetProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * Test support: the app keeps process singletons and static lists, while each Robolectric test
 * runs in a fresh application; {@link #forget()} drops them so no test sees an earlier test's
 * context, database, observers, listeners or cached items. {@link #reset()} also binds the app's
 * own HomeServiceProvider in-process, as the system would.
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

    static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
