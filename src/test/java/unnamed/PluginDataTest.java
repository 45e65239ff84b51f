/*
 * Tests under Robolectric that the app's own plugin configuration is found and parsed, that
 * hotspot and dataset rows round-trip through AppsiDatabase and its upgrades, and that sections
 * load from their providers. setUp calls HomeRegistries.forget before every test. Tests that load
 * sections or sync datasets poll with waitFor until background work has finished. RowsProvider
 * serves rows from a static list, so a test can grow the list and then notify the favorites uri to
 * force a reload. parse and assertRejected wrap an XML body in an appsi root element and feed it
 * to AppsiV1Parser, so the parser tests check accepted and rejected input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.HomeRegistries.waitFor;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.valvoria.appsi.plugins.AppsiV1Parser;
import com.valvoria.appsi.plugins.PluginScanner;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/**
 * Plugin discovery and parsing, the provider at content://com.valvoria.appsi/, section
 * loading; then the parser's error paths and the mended slips.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginDataTest {

    /**
     * Authority at which RowsProvider is registered; the scanner test expects this uri string as
     * the key of the app's first section.
     */
    static final Uri FAVORITES = Uri.parse("content://com.valvoria.appsi.appsplugin.favorites");
    /**
     * Dataset 0, section 0 of the app's own configuration; the items cache and the loader are both
     * keyed by this uri.
     */
    static final Uri SECTION = Uri.parse("section://com.valvoria.appsi/0/0");

    Application app;

    /** Stand-in for the favorites provider the app's own section reads. */
    public static class RowsProvider extends HomeRegistries.ReadOnlyProvider {
        /**
         * Static, so it outlives each provider instance and every test; a test that relies on it
         * clears it first.
         */
        static final List<String> titles = new ArrayList<String>();

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Row i gets _id i and _internalId "pkg/.A" + i, with a null description; titles
            // ["Mail"] gives the single row (0, "Mail", null, "pkg/.A0").
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "description", "_internalId"});
            for (int i = 0; i < titles.size(); i++) {
                c.addRow(new Object[]{i, titles.get(i), null, "pkg/.A" + i});
            }
            return c;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HomeRegistries.forget();
    }

    /**
     * Joins titles with a trailing semicolon; for example, items Favorites and Mail give
     * "Favorites;Mail;". A null list throws, so callers pass it only once a list is known to be
     * cached.
     */
    static String titles(List<SidebarItem> items) {
        StringBuilder sb = new StringBuilder();
        for (SidebarItem item : items) {
            sb.append(item.title).append(";");
        }
        return sb.toString();
    }

    /** The app answers the plugin intent itself and its configuration is parsed. */
    @Test
    public void scannerFindsAndParsesOwnConfiguration() {
        // The assertions expect exactly one configuration: the one the app declares for itself.
        List<PluginScanner.AppsiConfiguration> configs =
                PluginScanner.getInstance().loadConfigurations(app);
        assertEquals(1, configs.size());
        PluginScanner.AppsiConfiguration config = configs.get(0);
        assertEquals("com.valvoria.appsi", config.getName());
        PluginScanner.Dataset dataset = config.getDatasets().get(0);
        assertEquals(Uri.parse("dataset://com.valvoria.appsi/0"), dataset.getUri());
        assertEquals("Apps", dataset.getTitle());
        assertEquals(new ComponentName("com.valvoria.appsi",
                "com.valvoria.appsi.appsplugin.ActionService"), dataset.getComponent());
        PluginScanner.Section favorites = dataset.getSections().get(0);
        assertEquals(SECTION, favorites.getUri());
        assertEquals("favorites", favorites.getSubtitle());
        assertEquals(FAVORITES.toString(), favorites.getKey());
        assertEquals("Favorites", favorites.getDescription());
        assertEquals(Uri.parse("section://com.valvoria.appsi/0/1"), dataset.getSections().get(1).getUri());
        // A section's search id is resolved by its own configuration, which here points at the
        // all-apps content uri.
        PluginScanner.SearchProvider search = config.getSearchProvider(favorites.getSearchId());
        assertEquals(Uri.parse("search://com.valvoria.appsi/apps"), search.getUri());
        assertEquals(Uri.parse("content://com.valvoria.appsi.appsplugin.all"), search.getSearchUri());

        // configurations travel as Parcelables in intents
        Parcel parcel = Parcel.obtain();
        // Written and then rewound to position 0 before reading; the class loader of
        // AppsiV1Parser's package resolves the Parcelable classes on read.
        parcel.writeParcelable(config, 0);
        parcel.setDataPosition(0);
        PluginScanner.AppsiConfiguration copy = parcel.readParcelable(AppsiV1Parser.class.getClassLoader());
        parcel.recycle();
        // The copy is checked both through toString and through a nested field, the first
        // section's key.
        assertEquals(config.toString(), copy.toString());
        assertEquals(favorites.getKey(), copy.getDatasets().get(0).getSections().get(0).getKey());
    }

    /** A hotspot and a config row written through AppsiDatabase read back unchanged. */
    @Test
    public void hotspotAndConfigRoundTripAndNotify() throws Exception {
        // A one-element array lets the anonymous observer change a count that the test later
        // reads.
        final int[] changes = new int[1];
        // With no Handler, onChange runs without being posted, so the count can be checked right
        // after each write.
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        };
        // notifyForDescendants is true, so notifications on item uris under the hotspots uri are
        // counted too.
        app.getContentResolver().registerContentObserver(HotspotsUris.HOTSPOTS_URI, true, observer);
        ContentValues values = new ContentValues();
        values.put("datasetUri", "dataset://com.valvoria.appsi/0");
        values.put("pluginHeight", 0.5f);
        values.put("pluginYposition", 0.25f);
        values.put("left", 0);
        values.put("name", "Right");
        values.put("needsConfiguration", 0);
        values.put("customactionsenabled", 1);
        values.put("upaction", 2);
        long id = AppsiDatabase.getInstance().insertHotspot(app, values);
        // The insert must notify exactly once.
        assertEquals(1, changes[0]);

        List<Hotspot> hotspots = AppsiDatabase.queryHotspots(app);
        // One hotspot already exists before the insert and sits at index 0 as a left one; the
        // inserted row is second.
        assertEquals(2, hotspots.size());
        assertTrue(hotspots.get(0).left);
        Hotspot hotspot = hotspots.get(1);
        assertEquals(id, hotspot.id);
        assertEquals("Right", hotspot.name);
        assertEquals(0.25f, hotspot.yPosition, 0.0001f);
        assertEquals(0.5f, hotspot.height, 0.0001f);
        assertFalse(hotspot.left);
        assertTrue(hotspot.isEnabled());
        assertEquals(2, hotspot.getUpAction());
        // The stored dataset uri resolves through the scanned configuration to the app's Apps
        // dataset.
        assertEquals("Apps", hotspot.getDataset(app).getTitle());

        // The same observer now also counts config changes, so the counter is a total across both
        // uris.
        app.getContentResolver().registerContentObserver(PluginConfigUris.CONFIG_URI, true, observer);
        Uri dataset = Uri.parse("dataset://com.example.plugin/3");
        assertTrue(AppsiDatabase.insertDatasetIfAbsent(app, dataset));
        // A duplicate insert returns false and must not notify, so the total reaches 2 and not 3.
        assertFalse(AppsiDatabase.insertDatasetIfAbsent(app, dataset));
        assertEquals(2, changes[0]);
        List<DatasetRecord> records = AppsiDatabase.queryDatasets(app);
        assertEquals(2, records.size());
        // The app's own dataset row is listed before the one added here.
        assertEquals(Uri.parse("dataset://com.valvoria.appsi/0"), records.get(0).uri);
        assertEquals(dataset, records.get(1).uri);

        AppsiDatabase.getInstance().deleteDatasetsForPackage(app, "com.example.plugin");
        // Deleting by package name leaves only the app's own row.
        assertEquals(1, AppsiDatabase.queryDatasets(app).size());
    }

    /** A version 2 file upgrades; its plugins become config rows and hotspots. */
    @Test
    public void upgradeFromVersion2CopiesPlugins() {
        // Committed synchronously, so the preference is stored before the database file is first
        // opened.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_single_hotspot", true).commit();
        // Builds a version 2 "appsi" file by hand; the next AppsiDatabase query opens it and runs
        // the upgrade.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("appsi"), null);
        db.execSQL("CREATE TABLE plugins( _id INTEGER PRIMARY KEY, pluginPackageName TEXT,"
                + " pluginHeight FLOAT, pluginYposition FLOAT, datasetId INTEGER,"
                + " needsConfiguration INTEGER, left INTEGER);");
        db.execSQL("INSERT INTO plugins (pluginPackageName, pluginHeight, pluginYposition, datasetId,"
                + " needsConfiguration, left) values ('com.example.plugin', 0.4, 0.3, 1, 0, 1);");
        db.setVersion(2);
        db.close();

        // The package name and datasetId 1 combine into this dataset uri.
        Uri dataset = Uri.parse("dataset://com.example.plugin/1");
        // This first query is what triggers the upgrade.
        assertEquals(dataset, AppsiDatabase.queryDatasets(app).get(0).uri);
        Hotspot hotspot = AppsiDatabase.queryHotspots(app).get(0);
        assertEquals(dataset, hotspot.datasetUri);
        assertEquals(0.3f, hotspot.yPosition, 0.0001f);
        assertTrue(hotspot.left);
    }

    /** Step 5 fails on a version 4 file whose plugins table has pluginType already; so does the open. */
    @Test
    public void failedUpgradeStepFailsTheOpen() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("appsi"), null);
        // The table already has pluginType and the action columns, so the step that moves from
        // version 4 to 5 meets a column that already exists.
        db.execSQL("CREATE TABLE plugins( _id INTEGER PRIMARY KEY, pluginPackageName TEXT, pluginHeight FLOAT,"
                + " pluginYposition FLOAT, datasetId INTEGER, needsConfiguration INTEGER, left INTEGER,"
                + " upaction INTEGER, downaction INTEGER, centeraction INTEGER, customactionsenabled INTEGER,"
                + " pluginType INTEGER);");
        db.setVersion(4);
        db.close();
        // The step's SQLException must reach the caller; the open must not return a database.
        try {
            AppsiDatabaseHelper.getInstance(app).getWritableDatabase();
            fail("upgraded");
        } catch (SQLException expected) {
            // the step's error
        }
    }

    /** An item uri, as insert returns it, reads its own row. */
    @Test
    public void itemUriReadsItsRow() {
        // insert returns an item uri that ends in the new row's id.
        Uri item = app.getContentResolver().insert(HotspotsUris.HOTSPOTS_URI, HomeRegistries.hotspot("dataset://p/1"));
        Cursor c = app.getContentResolver().query(item, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
        // With no selection of its own, an item uri becomes "_id=" plus its id; item …/hotspots/2
        // gives "_id=2".
        assertEquals("_id=" + ContentUris.parseId(item), new UriSelection(item, null, null).selection);
    }

    /** The plugin manager's sync bulk-inserts and deletes config rows and calls back twice. */
    @Test
    public void syncDatasetsInsertsAndDeletes() throws Exception {
        final int[] callbacks = new int[1];
        DatasetCallback callback = new DatasetCallback() {
            @Override
            public void onComplete() {
                callbacks[0]++;
            }
        };
        final Uri added = Uri.parse("dataset://com.example.plugin/1");
        List<DatasetItem> inserts = new ArrayList<DatasetItem>();
        inserts.add(new DatasetItem() {
            @Override
            public Uri getUri() {
                return added;
            }

            @Override
            public String getName() {
                return "Plugin";
            }
        });
        // One insert and no deletes; the test expects the callback to fire twice anyway, and
        // waitFor polls until both calls have arrived.
        AppsiDatabase.getInstance().syncDatasets(app, inserts, new ArrayList<DatasetItem>(), callback);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return callbacks[0] == 2;
            }
        });
        // Index 1, because the app's own dataset stays at index 0.
        assertEquals(added, AppsiDatabase.queryDatasets(app).get(1).uri);
    }

    /** A section's rows load from its provider, are cached, and reload when it changes. */
    @Test
    public void sectionLoadsAndReloadsOnChange() throws Exception {
        // Cleared because the list is static and may still hold rows from an earlier test.
        RowsProvider.titles.clear();
        RowsProvider.titles.add("Mail");
        // Registered under the favorites authority, so the section's key resolves to this
        // provider.
        Robolectric.setupContentProvider(RowsProvider.class, FAVORITES.getAuthority());
        // Storing null here means the wait below passes only once a load has stored a list.
        UriItemsCache.getInstance().putItems(SECTION, null);

        DependencyMonitor.getInstance(app).reloadSection(SECTION);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<SidebarItem> items = UriItemsCache.getInstance().getItems(SECTION);
                // Both conditions are needed: a list may be cached while another load is still in
                // flight.
                return items != null && !SidebarContentLoader.isLoading(SECTION);
            }
        });
        // A Favorites entry precedes the provider's rows, which keep their order.
        assertEquals("Favorites;Mail;", titles(UriItemsCache.getInstance().getItems(SECTION)));

        RowsProvider.titles.add("Maps");
        // The change on the section's key uri is what makes the monitor reload the section.
        app.getContentResolver().notifyChange(FAVORITES, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(UriItemsCache.getInstance().getItems(SECTION)).contains("Maps");
            }
        });
        assertEquals("Favorites;Mail;Maps;", titles(UriItemsCache.getInstance().getItems(SECTION)));
    }

    /** A section uri whose dataset the plugin lacks finishes loading, with no items. */
    @Test
    public void sectionOfUnknownDatasetFinishesLoading() throws Exception {
        // The app declares no dataset 9.
        final Uri section = Uri.parse("section://com.valvoria.appsi/9/0");
        DependencyMonitor.getInstance(app).reloadSection(section);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SidebarContentLoader.isLoading(section);
            }
        });
        // Loading ends without caching any list.
        assertNull(UriItemsCache.getInstance().getItems(section));
    }

    /** A watched home plugin source sends one update broadcast per change. */
    @Test
    public void sourceChangeBroadcastsOnce() {
        Uri source = Uri.parse("content://com.example.source/items");
        // Watches the source on behalf of the package, with 7 as the value the monitor is given
        // for it.
        DependencyMonitor.getInstance(app).observeSources(new String[]{source.toString()},
                "com.example.plugin", 7);
        app.getContentResolver().notifyChange(source, null);
        // only the observer's callback; the receiver of the broadcast is another area's
        shadowOf(Looper.getMainLooper()).runOneTask();
        int count = 0;
        // Only broadcasts with the update action are counted; exactly one must have been sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.valvoria.appsi.UPDATE_HOME_PLUGIN".equals(intent.getAction())) {
                count++;
            }
        }
        assertEquals(1, count);
    }

    /**
     * Wraps the body in a root element with schema 1.0 and API level 3. nextTag moves to the
     * root's start tag before the parser takes over, and the component's package becomes the
     * package in the generated uris.
     */
    static PluginScanner.AppsiConfiguration parse(String body) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(
                "<appsi schema-version=\"1.0\" plugin-api-level=\"3\">" + body + "</appsi>"));
        parser.nextTag();
        return AppsiV1Parser.parse(RuntimeEnvironment.getApplication(), parser,
                new ComponentName("com.valvoria.appsi", "Plugin"), 3);
    }

    /**
     * Only LoaderException counts as a rejection; any other exception escapes and fails the test.
     */
    static void assertRejected(String body) throws Exception {
        try {
            parse(body);
            fail("accepted: " + body);
        } catch (LoaderException expected) {
            // malformed input
        }
    }

    @Test
    public void parserReadsActionsAndRejectsMalformedInput() throws Exception {
        PluginScanner.AppsiConfiguration config = parse(
                "<contextual-action id=\"4\" label=\"Call\"/>"
                + "<dataset id=\"2\" service=\".ActionService\">"
                + "<section key=\"content://p/rows\" hidden=\"true\" summary=\"h\"/>"
                + "<actionbar-service-action label=\"New\" class=\"p.New\"/></dataset>");
        assertEquals(4, config.getContextualActions().get(0).getActionId());
        PluginScanner.Dataset dataset = config.getDatasets().get(0);
        assertEquals(Uri.parse("section://com.valvoria.appsi/2/0"), dataset.getSections().get(0).getUri());
        assertTrue(dataset.getSections().get(0).isHidden());
        assertEquals("p.New", dataset.getActions().get(0).getClassName());
        // An unknown search id yields null rather than an error.
        assertNull(config.getSearchProvider("none"));

        // Each rejected case in turn: an unknown element, a dataset without an id, a non-numeric
        // id, a section without a key, an action without a label, an empty icon element, and a
        // component string that cannot be parsed.
        assertRejected("<unknown/>");
        assertRejected("<dataset title=\"no id\"/>");
        assertRejected("<dataset id=\"x\"/>");
        assertRejected("<dataset id=\"1\"><section/></dataset>");
        assertRejected("<contextual-action id=\"1\"/>");
        assertRejected("<search-provider key=\"k\"><icon/></search-provider>");
        assertRejected("<dataset id=\"1\"><actionbar-activity-action component=\"bad\"/></dataset>");
    }

    /** The error report names the parsed plugin and the enabled datasets. */
    @Test
    public void reportIntentCarriesPluginDumpAndDatasets() {
        StringBuffer report = new StringBuffer();
        // The buffer is empty; the report text still includes the plugin dump and the default
        // dataset.
        Intent intent = ErrorReporter.createReportIntent(app, report);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("resolved package:com.valvoria.appsi"));
        assertTrue(text, text.contains("defaultDataset: dataset://com.valvoria.appsi/0"));
        assertNotNull(intent.getData());
    }
}
