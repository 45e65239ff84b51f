package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.valvoria.appsi.home.service.HomeServiceProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Test support: the home plugin registries are process singletons, while each Robolectric test
 * runs in a fresh application; this forgets them between tests. It also binds the app's own
 * HomeServiceProvider in-process, as the system would.
 */
public class HomeRegistries {

    public static void reset() throws Exception {
        Field adapters = AdapterRegistry.class.getDeclaredField("adapters");
        adapters.setAccessible(true);
        ((Map<?, ?>) adapters.get(null)).clear();
        Field instance = HomePluginRegistry.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        Application app = RuntimeEnvironment.getApplication();
        HomeServiceProvider provider = Robolectric.buildService(HomeServiceProvider.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HomeServiceProvider.class), provider.onBind(null));
    }
}
