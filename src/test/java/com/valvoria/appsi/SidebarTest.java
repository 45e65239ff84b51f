/*
 * Robolectric tests that drive the Appsi service's sidebar as a user would. Each test starts the
 * service, finds the edge strip window for a dataset in the window manager, and swipes it to open
 * that dataset's page or the home page. From there they fling between pages, type searches, click
 * items, long-press rows for contextual actions, and check the intents and broadcasts sent to
 * plugin services. A notes plugin is built from an XML string served through a Resources subclass
 * and a proxy parser, with a content provider for its rows. Loads finish asynchronously, so most
 * steps poll with waitFor and idle the main looper.
 */
package com.valvoria.appsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.HomeRegistries.hotspot;
import static unnamed.HomeRegistries.insertHotspot;
import static unnamed.HomeRegistries.installApp;
import static unnamed.HomeRegistries.waitFor;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.valvoria.appsi.appsplugin.ActionService;

import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.SpannedString;
import android.widget.Filter;
import android.widget.Filterable;
import android.util.Xml;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import org.xmlpull.v1.XmlPullParser;

import unnamed.PluginConfigUris;
import com.valvoria.appsisupport.internal.HomePlugin;

import unnamed.AppsiDatabase;
import unnamed.DependencyMonitor;
import unnamed.ErrorReporter;
import unnamed.EditorItem;
import unnamed.HomeContract;
import unnamed.HomeRegistries;
import unnamed.HotspotStripView;
import unnamed.HotspotsUris;
import unnamed.ShrinkingTextSpan;
import unnamed.SidebarItem;

/**
 * Opening the sidebar and its pages, search, launching an item, contextual actions; each from a
 * swipe on an edge strip of the running Appsi service.
 */
@RunWith(RobolectricTestRunner.class)
public class SidebarTest {

    /**
     * The apps dataset of the app itself, which lists the installed apps.
     */
    static final String APPS = "dataset://com.valvoria.appsi/0";

    /**
     * The service started by start(); tearDown shuts it down.
     */
    Application app;
    Appsi appsi;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A static flag, reset so that no earlier test leaves the service suspended.
        Appsi.suspended = false;
        HomeRegistries.reset();
        // Close animations are turned off for the asserts that check the sidebar is closed right
        // after an idle.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_no_close_animations", true).commit();
        // The Calculator app is what the search and click tests look for in the apps dataset.
        installApp("com.example.calc", "Calculator");
    }

    @After
    public void tearDown() throws Exception {
        // section loads still running would stay marked as loading for the next tests
        Field loading = Class.forName("unnamed.SidebarContentLoader").getDeclaredField("loadingUris");
        loading.setAccessible(true);
        final java.util.Set<?> uris = (java.util.Set<?>) loading.get(null);
        // Waits until the static set of loading uris is empty.
        waitFor(uris::isEmpty);
        // The service is shut down only if it is still running and this test started one.
        if (Appsi.running && appsi != null) {
            appsi.shutdown();
        }
    }

    @Test
    public void swipeOpensHomePageOrDatasetPageFlingChangesPageBackCloses() throws Exception {
        // A second strip for the apps dataset, next to the default home strip.
        insertHotspot(APPS);
        start();
        Sidebar sidebar = appsi.sidebar;

        // The home strip opens the extension page on the left, with the widget adapter and the
        // search box not focused.
        swipe(strip(DependencyMonitor.BASE_URI.toString()));
        assertTrue(sidebar.isAttachedToWindow());
        assertTrue(sidebar.getIsLeft());
        assertTrue(sidebar.getCurrentPage().isExtensionPage);
        assertSame(sidebar.widgetAdapter, Sidebar.getListView(sidebar).getAdapter());
        assertFalse(sidebar.searchBox.isFocused());

        back(sidebar);
        assertFalse(sidebar.isAttachedToWindow());

        // a touch outside the sidebar's content closes it too
        swipe(strip(DependencyMonitor.BASE_URI.toString()));
        long t = SystemClock.uptimeMillis();
        // Down at x 470, y 400, outside the sidebar's content.
        sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 470, 400, 0));
        idle();
        assertFalse(sidebar.isAttachedToWindow());

        // The apps strip opens that dataset's page on the right side.
        swipe(strip(APPS));
        assertTrue(sidebar.isAttachedToWindow());
        assertFalse(sidebar.getIsLeft());
        assertEquals(Uri.parse(APPS), sidebar.getCurrentPage().dataset.getUri());
        final ListView list = Sidebar.getListView(sidebar);
        // Rows load later, so this polls until Calculator is listed; the first row is a section
        // header.
        waitFor(() -> position(list, "Calculator") >= 0);
        assertTrue(item(list, 0).isSectionItem());

        // Fling -1 goes to the home page, and fling 1 comes back to the apps page.
        fling(list, -1);
        assertTrue(sidebar.getCurrentPage().isExtensionPage);
        fling(list, 1);
        assertEquals(Uri.parse(APPS), sidebar.getCurrentPage().dataset.getUri());

        back(sidebar);
        assertFalse(sidebar.isAttachedToWindow());
    }

    @Test
    public void typingANameListsTheMatchingAppUnderItsProvider() throws Exception {
        start();
        Sidebar sidebar = appsi.sidebar;
        swipe(strip(DependencyMonitor.BASE_URI.toString()));
        final ListView list = Sidebar.getListView(sidebar);
        final EditText search = (EditText) sidebar.searchBox;
        waitFor(() -> {
            // typed again until the search items are cached
            search.setText("calc");
            return position(list, "Calculator") >= 0;
        });
        // Two rows: the provider's header, then the match.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(item(list, 0).isSectionItem());
        assertEquals(app.getString(R.string.apps_dataset_title), item(list, 0).title);
        // The emphasis covers the 4 typed characters of calc.
        assertEquals(4, item(list, 1).emphasisEnd);

        search.setText("");
        idle();
        // Clearing the search puts the widget adapter back.
        assertSame(sidebar.widgetAdapter, list.getAdapter());
    }

    @Test
    public void searchGestureOpensTheSidebarReadyToType() throws Exception {
        // Custom actions on, with centre action 4, the code stored for the search action.
        ContentValues values = hotspot(APPS);
        values.put("customactionsenabled", 1);
        values.put("centeraction", 4);
        app.getContentResolver().insert(HotspotsUris.HOTSPOTS_URI, values);
        start();
        swipe(strip(APPS));
        assertTrue(appsi.sidebar.isAttachedToWindow());
        // A swipe from this strip opens the sidebar with the search box focused.
        assertTrue(appsi.sidebar.searchBox.isFocused());
    }

    @Test
    public void clickOnAppItemStartsThatAppThroughThePluginService() throws Exception {
        insertHotspot(APPS);
        start();
        Sidebar sidebar = appsi.sidebar;
        swipe(strip(APPS));
        final ListView list = Sidebar.getListView(sidebar);
        waitFor(() -> position(list, "Calculator") >= 0);
        while (shadowOf(app).getNextStartedService() != null) ;

        // Started services were drained before the click, so only the click's services remain to
        // read.
        int position = position(list, "Calculator");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        // An item click closes the sidebar.
        assertFalse(sidebar.isAttachedToWindow());
        // The licensing check is started first, then ActionService with the clicked id as
        // package/activity.
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals("com.valvoria.appsi.AppsiBinder.CHECK_LICENSING_STATUS", check.getAction());
        assertEquals(app.getPackageName(),
                check.getStringExtra("com.valvoria.appsi.AppsiBinder.EXTRA_PACKAGE_NAME"));
        Intent click = shadowOf(app).getNextStartedService();
        assertEquals(ActionService.class.getName(), click.getComponent().getClassName());
        assertEquals("com.example.calc/com.example.calc.Main",
                click.getStringExtra("org.nickm.enlaunch.appsi.EXTRA_CLICKED_ID"));

        // Running ActionService with that intent starts the app's activity.
        Robolectric.buildService(ActionService.class, click).create().startCommand(0, 1);
        assertEquals(new ComponentName("com.example.calc", "com.example.calc.Main"),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void rowsWithADescriptionDrawOnThePluginPageAndInASearch() throws Exception {
        Sidebar sidebar = openNotes();
        final ListView list = Sidebar.getListView(sidebar);
        // Rows get their text only once laid out and drawn.
        draw(sidebar);
        // A row with a description shows the title and the description on two lines.
        assertEquals("Shopping list\nMilk, eggs", row(list, "Shopping list").getText().toString());

        final EditText search = (EditText) sidebar.searchBox;
        waitFor(() -> {
            search.setText("shop");
            // Also waits for the header, so the search results are shown and not the page's rows.
            return position(list, "Shopping list") >= 0 && item(list, 0).isSectionItem();
        });
        draw(sidebar);
        assertEquals("Shopping list\nMilk, eggs", row(list, "Shopping list").getText().toString());
    }

    @Test
    public void searchInADatasetWithoutATitleListsItsMatches() throws Exception {
        // The dataset without its title attribute.
        notesXml = NOTES_XML.replace(" title=\"Notes\"", "");
        Sidebar sidebar = openNotes();
        final ListView list = Sidebar.getListView(sidebar);
        final EditText search = (EditText) sidebar.searchBox;
        waitFor(() -> {
            search.setText("shop");
            return position(list, "Shopping list") >= 0;
        });
        // a second run before the first is shown leaves the first's matches alone
        Method run = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        Method publish = Filter.class.getDeclaredMethod("publishResults", CharSequence.class, run.getReturnType());
        run.setAccessible(true);
        publish.setAccessible(true);
        Filter filter = ((Filterable) list.getAdapter()).getFilter();
        // The first run's result is kept, then a second run for zz; publishing the first run must
        // still show its 2 rows.
        Object first = run.invoke(filter, "shop");
        run.invoke(filter, "zz");
        publish.invoke(filter, "shop", first);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shrinkingSpanTakesItsWidthAndDrawsWhereItIsPlaced() {
        Paint paint = new Paint();
        paint.setTextSize(40);
        // A width of 0 still measures a positive size for the text.
        assertTrue(new ShrinkingTextSpan(0, 1f).getSize(paint, "WW", 0, 2, null) > 0);
        ShrinkingTextSpan span = new ShrinkingTextSpan(100, 1f);
        SpannableString text = new SpannableString("WW");
        text.setSpan(span, 0, 2, 0);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Drawn at x 100, with top 20, baseline 60 and bottom 100, so every pixel must fall at x
        // 100 or more.
        span.draw(new Canvas(bitmap), new SpannedString(text), 0, 2, 100, 20, 60, 100, paint);
        boolean left = false, right = false;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    // Splits the drawn pixels at x 100 into the left and right halves.
                    if (x < 100) left = true; else right = true;
                }
            }
        }
        assertTrue(right && !left);
    }

    /** Lays out and draws the sidebar's window as the screen does; returns its root. */
    static View draw(Sidebar sidebar) {
        View root = sidebar.getRootView();
        // Two layout passes, each followed by an idle, so work posted by the first pass is laid
        // out by the second.
        for (int i = 0; i < 2; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            idle();
        }
        // Drawn into a 480 by 800 bitmap, the same size as the layout.
        root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        return root;
    }

    /** The shown row's text whose title is given. */
    static TextView row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.text);
            // Matched by prefix, since the text also holds the description.
            if (text != null && text.getText().toString().startsWith(title)) return text;
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void longPressShowsThePluginsContextualActionsAndChoosingOneSendsIt() throws Exception {
        Sidebar sidebar = openNotes();
        ListView list = Sidebar.getListView(sidebar);

        int position = position(list, "Shopping list");
        View row = list.getAdapter().getView(position, null, list);
        // The long click must be handled, returning true.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, position, position));
        ActionModeOverlay bar = (ActionModeOverlay) sidebar.actionBarView;
        assertEquals(View.VISIBLE, bar.getVisibility());
        // the row's mask 2 offers only the action with id 2
        LinearLayout icons = (LinearLayout) bar.findViewById(R.id.action_icons);
        assertEquals(1, icons.getChildCount());
        assertEquals(View.GONE, ActionModeOverlay.getOverflowButton(bar).getVisibility());

        // a touch on the icon, which has the bar's full height
        View root = draw(sidebar);
        View icon = icons.getChildAt(0);
        // The icon is as tall as the bar without its bottom padding.
        assertEquals(bar.getHeight() - bar.getPaddingBottom(), icon.getHeight());
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Down and up 5 px inside the icon, through the root as the screen delivers touches.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        idle();
        // The licensing check for the notes package comes before the action.
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(NOTES_PKG, check.getStringExtra("com.valvoria.appsi.AppsiBinder.EXTRA_PACKAGE_NAME"));
        Intent action = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(NOTES_PKG, NOTES_PKG + ".Click"), action.getComponent());
        // The action carries mask 2, the contextual flag and the row's internal id.
        assertEquals(2, action.getIntExtra("ACTION_MASK", 0));
        assertTrue(action.getBooleanExtra("org.nickm.enlaunch.appsi.IS_CONTEXTUAL_ACTION", false));
        assertEquals("note-1", action.getStringExtra("org.nickm.enlaunch.appsi.EXTRA_CLICKED_ID"));
        // an enabled action leaves the sidebar open
        assertTrue(sidebar.isAttachedToWindow());
        // The action bar is hidden again after the action.
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void actionsThatDoNotFitGoToTheOverflowMenuWhoseRowsSendThem() throws Exception {
        // a sidebar of 60% of the 320 px screen is narrower than two icons' bar
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_sidebar_size", 60).commit();
        Sidebar sidebar = openNotes();
        ListView list = Sidebar.getListView(sidebar);

        // Recipes has mask 3, so both action ids 1 and 2 are offered.
        int position = position(list, "Recipes");
        View row = list.getAdapter().getView(position, null, list);
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, position, position));
        // the bar fits one icon; the second action is in the overflow menu
        ActionModeOverlay bar = (ActionModeOverlay) sidebar.actionBarView;
        View overflow = ActionModeOverlay.getOverflowButton(bar);
        // The second action does not fit, so the overflow button is shown.
        assertEquals(View.VISIBLE, overflow.getVisibility());
        overflow.performClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(1, menu.getAdapter().getCount());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        idle();
        // Skips the licensing check, then reads the action intent.
        shadowOf(app).getNextStartedService();
        Intent action = shadowOf(app).getNextStartedService();
        // The overflow row sends action 2 for note-2.
        assertEquals(2, action.getIntExtra("ACTION_MASK", 0));
        assertEquals("note-2", action.getStringExtra("org.nickm.enlaunch.appsi.EXTRA_CLICKED_ID"));
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void longPressOnHomeTileOffersRefreshWhichAsksTheTileForAnUpdate() throws Exception {
        // A home tile of this app built with 3, which the update broadcast carries as its field
        // id.
        EditorItem tile = EditorItem.fromPlugin(new HomePlugin(app.getPackageName(), 3, 0, 0,
                null, null, null));
        ContentValues values = new ContentValues();
        // The tile is stored as row 0 of the home contract.
        tile.fillValues(0, values);
        app.getContentResolver().insert(HomeContract.CONTENT_URI, values);
        start();
        Sidebar sidebar = appsi.sidebar;
        swipe(strip(DependencyMonitor.BASE_URI.toString()));
        ListView list = Sidebar.getListView(sidebar);
        // The home page lists only that tile.
        assertEquals(1, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0));
        LinearLayout icons = (LinearLayout) sidebar.actionBarView.findViewById(R.id.action_icons);
        // The first icon in the bar is the refresh action.
        icons.getChildAt(0).performClick();
        idle();
        // The refresh is read as the latest broadcast, and the sidebar stays open.
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.valvoria.appsi.UPDATE_HOME_PLUGIN", update.getAction());
        assertEquals(3, update.getIntExtra("com.valvoria.appsi.EXTRA_UPDATE_HOME_PLUGIN_FIELD_ID", 0));
        assertTrue(sidebar.isAttachedToWindow());
    }

    @Test
    public void enabledDatasetThatFailsToLoadOffersToRemoveItThenItsStripOpensTheHomePage() throws Exception {
        Uri gone = Uri.parse("dataset://com.example.gone/0");
        // The dataset is enabled but no plugin provides it.
        AppsiDatabase.insertDatasetIfAbsent(app, gone);
        insertHotspot(gone.toString());
        start();
        Sidebar sidebar = appsi.sidebar;
        final HotspotStripView strip = strip(gone.toString());
        swipe(strip);
        // The swipe does not open the sidebar; it starts the error screen with the dataset's uri.
        assertFalse(sidebar.isAttachedToWindow());
        Intent error = shadowOf(app).getNextStartedActivity();
        assertEquals(PluginInErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals(gone, error.getParcelableExtra("com.valvoria.appsi.EXTRA_PLUGIN_ACTIVATION_DATASET_URI"));

        // The positive button removes the dataset.
        Robolectric.buildActivity(PluginInErrorActivity.class, error).setup().get()
                .findViewById(R.id.positive_button).performClick();
        // Swipes until the strip opens, since the removal takes effect later; it then opens the
        // home page.
        waitFor(() -> {
            swipe(strip);
            return sidebar.isAttachedToWindow();
        });
        assertTrue(sidebar.getCurrentPage().isExtensionPage);
    }

    @Test
    public void malformedPluginIsSkippedAndReportedWhileTheOthersOpen() throws Exception {
        // An API level of 3a cannot be parsed.
        installPlugin("com.example.broken", NOTES_XML.replace("plugin-api-level=\"3\"", "plugin-api-level=\"3a\""));
        Sidebar sidebar = openNotes();
        // The notes page still opens.
        assertEquals(Uri.parse(NOTES), sidebar.getCurrentPage().dataset.getUri());
        // The error report lists the broken package and the parse error.
        String report = ErrorReporter.createReportIntent(app, new StringBuffer()).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.contains("resolved package:com.example.broken\n * was read using resId: true\n"
                + " * was read using asset: false\nError parsing configuration"));
        assertTrue(report, report.contains("Bad number in plugin-api-level: 3a"));
    }

    static final String NOTES_PKG = "com.example.notes";
    static final String NOTES = "dataset://" + NOTES_PKG + "/0";
    /**
     * Two actions, ids 1 and 2; a search provider and a dataset with one section, both on the rows
     * provider's uri.
     */
    static final String NOTES_XML = "<appsi schema-version=\"1.0\" plugin-api-level=\"3\">"
            + "<contextual-action id=\"1\" label=\"Pin\"/>"
            + "<contextual-action id=\"2\" label=\"Share\"/>"
            + "<search-provider key=\"notes\" search-uri=\"content://com.example.notes.rows\"/>"
            + "<dataset id=\"0\" title=\"Notes\" service=\".Click\">"
            + "<section key=\"content://com.example.notes.rows\" description=\"Notes\" package-name=\"notes\"/>"
            + "</dataset></appsi>";

    /** The stand-in plugin's rows: notes whose actions are those with the id bits of their mask. */
    public static class NotesProvider extends HomeRegistries.ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Shopping list has mask 2, so only action 2; Recipes has mask 3, so actions 1 and 2,
            // and no description.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "description", "_internalId", "ACTION_MASK"});
            c.addRow(new Object[]{1, "Shopping list", "Milk, eggs", "note-1", 2});
            c.addRow(new Object[]{2, "Recipes", null, "note-2", 3});
            return c;
        }
    }

    /** Another app answering the plugin action, whose resources hold xml as its appsi_configuration. */
    static void installPlugin(String pkg, final String xml) {
        Application app = RuntimeEnvironment.getApplication();
        Resources own = app.getResources();
        // Every identifier lookup for appsi_configuration gives 1 and all others 0; getXml returns
        // a parser over the xml for any id.
        ResolveInfo resolve = HomeRegistries.installPlugin(pkg,
                new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String defType, String defPackage) {
                        return "appsi_configuration".equals(name) ? 1 : 0;
                    }

                    @Override
                    public XmlResourceParser getXml(int id) {
                        return xmlParser(xml);
                    }
                });
        // Registers the plugin so that queries for the plugin action find it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("org.nickm.enlaunch.appsi.ACTION_APPSI"), resolve);
    }

    /**
     * A field rather than the constant, so a test can change it before openNotes.
     */
    String notesXml = NOTES_XML;

    /** The notes plugin with its rows provider. */
    void installStandInPlugin() {
        installPlugin(NOTES_PKG, notesXml);
        // The rows provider under the authority used in the XML.
        Robolectric.buildContentProvider(NotesProvider.class).create("com.example.notes.rows");
    }

    /** Opens the stand-in plugin's page, enabled and on a strip, once its rows are listed. */
    Sidebar openNotes() throws Exception {
        installStandInPlugin();
        ContentValues config = new ContentValues();
        config.put("datasetUri", NOTES);
        // Enables the notes dataset with a config row.
        app.getContentResolver().insert(PluginConfigUris.CONFIG_URI, config);
        insertHotspot(NOTES);
        start();
        swipe(strip(NOTES));
        final ListView list = Sidebar.getListView(appsi.sidebar);
        // Waits for the rows, then drains started services so later reads see only new ones.
        waitFor(() -> position(list, "Recipes") >= 0);
        while (shadowOf(app).getNextStartedService() != null) ;
        return appsi.sidebar;
    }

    /** A compiled-resource parser over the given text. */
    static XmlResourceParser xmlParser(String xml) {
        // A pull parser reading the text; a setInput failure is rethrown unchecked.
        final XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return (XmlResourceParser) Proxy.newProxyInstance(SidebarTest.class.getClassLoader(),
                new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) -> {
                    // close does nothing; every other call goes to the pull parser method with the
                    // same name and parameter types.
                    if (method.getName().equals("close")) return null;
                    return XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes())
                            .invoke(parser, args);
                });
    }

    void start() {
        // Creates and starts the service, then idles so its strips are added.
        appsi = Robolectric.buildService(Appsi.class).create().startCommand(0, 1).get();
        idle();
    }

    static void idle() {
        // Runs the tasks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    HotspotStripView strip(final String datasetUri) throws Exception {
        final WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        final HotspotStripView[] found = new HotspotStripView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches the window manager's views for the strip of this dataset; with several
                // matches, the last one wins.
                for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
                    if (window instanceof HotspotStripView && datasetUri.equals(
                            String.valueOf(((HotspotStripView) window).getConfiguration().datasetUri))) {
                        found[0] = (HotspotStripView) window;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** A swipe from the strip towards the centre of the screen. */
    static void swipe(View strip) {
        long t = SystemClock.uptimeMillis();
        // Moves 100 px right at y 50, from x 5 to x 105, over 20 ms.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 50, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 105, 50, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 105, 50, 0));
        idle();
    }

    /** A quick horizontal fling over the list: -1 to the right, 1 to the left. */
    static void fling(ListView list, int direction) {
        long t = SystemClock.uptimeMillis();
        // For -1 the touch goes from x 10 to 400, since 10 + 390 = 400; for 1 from 400 to 10.
        float x = direction < 0 ? 10 : 400;
        // a cancelled touch first, so that the fling itself stays within the swipe time
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, x, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE,
                x - direction * 390, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP,
                x - direction * 390, 100, 0));
        idle();
    }

    /** Back, as the window delivers it to its focused view, the search box. */
    static void back(Sidebar sidebar) {
        // Focuses the search box first, then sends only the key down through the root.
        sidebar.searchBox.requestFocus();
        sidebar.getRootView().dispatchKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static SidebarItem item(ListView list, int position) {
        return (SidebarItem) list.getAdapter().getItem(position);
    }

    static int position(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Skips entries that are not SidebarItem; gives -1 if no title matches.
            if (adapter.getItem(i) instanceof SidebarItem && title.equals(item(list, i).title)) {
                return i;
            }
        }
        return -1;
    }
}
