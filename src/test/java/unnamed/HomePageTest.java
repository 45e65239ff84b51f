/*
 * Covers the sidebar's home page from stored rows to drawn list. Rows are written in order with
 * store, the sidebar is inflated with home items shown, and it is laid out at a fixed size so the
 * list makes real child views. The tiles' values come from the app's own home service, which reset
 * binds in this process. Plugins are installed with a service and an intent filter, and their
 * binders are handed to the shadow application. Tests check refresh broadcasts, forced and
 * unforced value requests, DashClock data and text colour, row height at low density, and that
 * destroyed or removed items stop refreshing and unbind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.HomeRegistries.store;
import static unnamed.HomeRegistries.tile;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.valvoria.appsi.DashClockItemView;
import com.valvoria.appsi.R;
import com.valvoria.appsi.Sidebar;
import com.valvoria.appsisupport.internal.HomePlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The sidebar's home page, the built-in home plugins, tile updates and DashClock
 * extensions.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * The package tile() gives its tiles, so refresh broadcasts for this package reach them.
     */
    static final String PKG = "com.valvoria.appsi";
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Beyond forget, this binds the app's own HomeServiceProvider in-process, so home-plugin
        // binds reach a real instance.
        HomeRegistries.reset();
    }

    static void idle() {
        // Runs only tasks already due on the main looper; delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Sidebar homePage() {
        Sidebar sidebar = (Sidebar) LayoutInflater.from(app).inflate(R.layout.sidebar, null);
        // Turns on home items before layout, so the list is built from the stored home rows.
        Sidebar.showHomeItems(sidebar, true);
        layout(sidebar);
        return sidebar;
    }

    /** Lays the sidebar out on a 480x800 screen, so that its list makes its rows. */
    static void layout(android.view.View view) {
        // Exact 480x800 specs; without a measure and layout, the list makes no child rows for
        // getChildAt.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        idle();
    }

    @Test
    public void homePageListsStoredItemsInOrderAndReloads() {
        EditorItem welcome = tile(6);
        // 3001 is the display type the first built-in plugin reports, with the name "Welcome".
        welcome.type = 3001;
        // The adapter is expected to keep the storage order: field 3, the widget with id 42, field
        // 1, then the welcome tile.
        store(tile(3), EditorItem.createWidgetItem(-1, 42, true, 2), tile(1), welcome);
        Sidebar sidebar = homePage();
        HomeItemAdapter adapter = (HomeItemAdapter) Sidebar.getListView(sidebar).getAdapter();
        assertEquals(4, adapter.getCount());
        // Only the fourth row, the welcome tile, is checked for an ok_button.
        assertNotNull(Sidebar.getListView(sidebar).getChildAt(3).findViewById(R.id.ok_button));
        assertEquals(3, adapter.getEditorItem(0).fieldId);
        assertTrue(adapter.getEditorItem(1).isWidget());
        assertEquals(42, adapter.getEditorItem(1).getAppWidgetId());
        assertEquals(1, adapter.getEditorItem(2).fieldId);
        // the tiles got their values from the built-in home plugins
        assertEquals("Music", adapter.getEditorItem(0).subtitle.toString());

        // A second store is expected to replace the list rather than extend it: after idling and a
        // fresh layout, only field 4 is left.
        store(tile(4));
        idle();
        layout(sidebar);
        assertEquals(1, adapter.getCount());
        assertEquals(4, adapter.getEditorItem(0).fieldId);
    }

    @Test
    public void builtInHomePluginsAreFoundWithTheirValues() {
        HomePluginRegistry registry = HomePluginRegistry.getInstance(app);
        registry.start();
        idle();
        Map<PluginEntry, List<HomePlugin>> plugins = registry.getPluginsByPackage();
        assertEquals(1, plugins.size());
        List<HomePlugin> tiles = plugins.values().iterator().next();
        // Six tiles from one package; tiles.get(2) below is expected to be the downloads tile.
        assertEquals(6, tiles.size());
        assertEquals(3001, tiles.get(0).mDisplayType);
        assertEquals("Welcome", tiles.get(0).mDisplayName);

        HomeItemAdapter adapter = new HomeItemAdapter(app, 0, false);
        EditorItem downloads = EditorItem.fromPlugin(tiles.get(2));
        adapter.addPlugin(downloads);
        // The load result arrives through the main looper, so the values are read after idle.
        EditorItem.load(app, downloads, 0);
        idle();
        assertEquals("Downloads", downloads.subtitle.toString());
        // The count is compared as a string, "12", not as a number.
        assertEquals("12", downloads.count);
        assertNotNull(downloads.pendingIntent);
        assertNotNull(downloads.iconBitmap);
    }

    @Test
    public void updateRequestRefreshesThatTile() {
        store(tile(5), tile(3));
        Sidebar sidebar = homePage();
        EditorItem video = sidebar.widgetAdapter.getEditorItem(0);
        EditorItem music = sidebar.widgetAdapter.getEditorItem(1);
        // The subtitles are cleared so that a refill shows up; only field 5 is named in the
        // broadcast.
        video.subtitle = null;
        music.subtitle = null;

        // as the sidebar's refresh action sends it
        DependencyMonitor.sendUpdateBroadcast(app, PKG, 5, true);
        idle();
        assertEquals("Video camera", video.subtitle.toString());
        // Music stays null, so the update touched only the tile whose field id matched.
        assertEquals(null, music.subtitle);
    }

    @Test
    public void updateRequestWithoutFieldIdIsDropped() {
        store(tile(5));
        Sidebar sidebar = homePage();
        EditorItem video = sidebar.widgetAdapter.getEditorItem(0);
        video.subtitle = null;
        // Only the package extra is set; with no field id, the request is expected to change
        // nothing.
        app.sendBroadcast(new Intent("com.valvoria.appsi.UPDATE_HOME_PLUGIN")
                .putExtra("com.valvoria.appsi.EXTRA_UPDATE_HOME_PLUGIN_PACKAGE", PKG));
        idle();
        assertEquals(null, video.subtitle);
    }

    /** A home plugin stand-in that counts value requests and does not answer them. */
    static class SilentPlugin extends HomeServiceStub {
        /**
         * getFieldValues counts each request and never answers, so a request stays pending.
         */
        int requests;

        @Override
        public void initialize(HomeServiceCallback callback) {
        }

        @Override
        public void getHomePlugins() {
        }

        @Override
        public void getFieldValues(int fieldId, int instanceId) {
            requests++;
        }
    }

    @Test
    public void unforcedUpdateWaitsForThePendingOne() {
        ComponentName cn = install(app, new ComponentName("com.example.tiles", "com.example.tiles.Tiles"),
                "com.valvoria.appsi.APPSI_HOME_PLUGIN");
        SilentPlugin plugin = new SilentPlugin();
        shadowOf(app).setComponentNameAndServiceForBindService(cn, plugin);
        // The first unforced request reaches the plugin once the bind completes on idle: count 1.
        EditorItemFilter.requestHomePluginUpdate(app, cn.getPackageName(), 1, false);
        idle();
        // A second unforced request while the first is pending is expected to be held back, so the
        // count stays 1; the forced one then raises it to 2.
        EditorItemFilter.requestHomePluginUpdate(app, cn.getPackageName(), 1, false);
        assertEquals(1, plugin.requests);
        EditorItemFilter.requestHomePluginUpdate(app, cn.getPackageName(), 1, true);
        assertEquals(2, plugin.requests);
    }

    /** A DashClock extension stand-in that publishes one update per request. */
    static class Extension extends IExtension.Stub {
        IExtensionHost host;

        @Override
        public void onInitialize(IExtensionHost host, boolean isReconnect) {
            // The host is kept so that onUpdate can publish through it, and so can a later direct
            // call.
            this.host = host;
        }

        @Override
        public void onUpdate(int reason) throws RemoteException {
            // The row is expected to join title and body with a newline: "Sunny\nLight wind".
            host.publishUpdate(new ExtensionData().visible(true).status("21°")
                    .expandedTitle("Sunny").expandedBody("Light wind"));
        }
    }

    static ComponentName install(Application app, ComponentName cn, String action) {
        // The service and an intent filter for the action are both registered, so a service query
        // for that action finds the component.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForService(cn, new IntentFilter(action));
        return cn;
    }

    @Test
    public void extensionDataShowsOnItsHomeRow() throws Exception {
        ComponentName cn = install(app, new ComponentName("com.example.weather",
                "com.example.weather.WeatherExtension"), "com.google.android.apps.dashclock.Extension");
        // Binding to this component returns this Extension, so its publishes reach the app in this
        // process.
        shadowOf(app).setComponentNameAndServiceForBindService(cn, new Extension());
        store(EditorItem.fromEntry(new ExtensionEntry(cn.getPackageName(), cn.getClassName(), "Weather")));
        Sidebar sidebar = homePage();

        FrameLayout parent = new FrameLayout(app);
        // A fresh parent is given so that getView creates the row; idle lets the bind and publish
        // arrive before the text is read.
        DashClockItemView row = (DashClockItemView) sidebar.widgetAdapter.getView(0, null, parent);
        idle();
        TextView text = (TextView) row.findViewById(R.id.text);
        assertEquals("Sunny\nLight wind", text.getText().toString());
        // the dark theme, the default, colours the text on first load
        assertEquals(app.getResources().getColor(android.R.color.primary_text_dark), text.getCurrentTextColor());
    }

    @Test
    public void rowsTakeTheDarkThemeTextColour() {
        store(EditorItem.createWidgetItem(-1, 42, true, 2), tile(3));
        ListView list = Sidebar.getListView(homePage());
        int white = app.getResources().getColor(android.R.color.primary_text_dark);
        // Both rows are checked, a widget row and a tile row, so each row type takes the theme's
        // text colour.
        assertEquals(white, ((TextView) list.getChildAt(0).findViewById(R.id.text)).getCurrentTextColor());
        assertEquals(white, ((TextView) list.getChildAt(1).findViewById(R.id.text)).getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void widgetRowHeightFollowsAFractionalDensity() {
        // 2 rows × 60 dp = 120 dp, and 120 × 0.75 = 90 px exactly, so no rounding affects the
        // expected height.
        store(EditorItem.createWidgetItem(-1, 42, false, 2));
        // two rows of 60 dp at density 0.75
        assertEquals(90, Sidebar.getListView(homePage()).getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void destroyedListStopsRefreshing() {
        HomeItemAdapter adapter = new HomeItemAdapter(app, 0, false);
        EditorItem video = tile(5);
        adapter.addPlugin(video);
        adapter.destroy();
        // Moving the looper ten minutes ahead runs any delayed refresh; the subtitle must still be
        // null after destroy.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        idle();
        assertNull(video.subtitle);
    }

    static long extensionsUnbound() {
        // Counts only HomePluginConnection instances among all unbound connections, so other
        // services don't affect the totals.
        return shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().stream()
                .filter(c -> c instanceof HomePluginConnection).count();
    }

    @Test
    public void extensionLeftOffTheHomePageIsUnbound() throws Exception {
        ComponentName cn = install(app, new ComponentName("com.example.weather",
                "com.example.weather.WeatherExtension"), "com.google.android.apps.dashclock.Extension");
        Extension extension = new Extension();
        shadowOf(app).setComponentNameAndServiceForBindService(cn, extension);
        ExtensionEntry entry = new ExtensionEntry(cn.getPackageName(), cn.getClassName(), "Weather");
        store(EditorItem.fromEntry(entry));
        Sidebar sidebar = homePage();
        sidebar.widgetAdapter.getView(0, null, new FrameLayout(app));
        idle();
        // Replacing the home rows with one tile takes the extension off the page, which is
        // expected to unbind at least one connection.
        store(tile(3));
        idle();
        long unbound = extensionsUnbound();
        assertTrue(unbound > 0);

        // a list let go while its extension is still binding
        HomeItemAdapter adapter = new HomeItemAdapter(app, 0, true);
        EditorItem weather = EditorItem.fromEntry(entry);
        adapter.addPlugin(weather);
        EditorItem.load(app, weather, 0);
        // Destroy comes right after load, before idle, so the bind is still under way; exactly one
        // more unbind is expected.
        adapter.destroy();
        assertEquals(unbound + 1, extensionsUnbound());

        // items an editor deletes or flings away, and a publish after that binds nothing again
        EditorItem deleted = EditorItem.fromEntry(entry);
        EditorItem flung = EditorItem.fromEntry(entry);
        adapter.addPlugin(deleted);
        adapter.addPlugin(flung);
        EditorItem.load(app, deleted, 0);
        EditorItem.load(app, flung, 0);
        idle();
        // One item is removed by list and the other by position 1, its place after deleted; each
        // should unbind once, making three in all.
        adapter.removePlugins(Collections.singletonList(deleted));
        adapter.onRemove(1);
        assertEquals(unbound + 3, extensionsUnbound());
        // Bound connections are counted before the extension publishes; an unchanged count five
        // minutes later shows the publish did not bind the items again.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        extension.onUpdate(2);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }
}
