/*
 * Exercises HomeEditorActivity through its list, menu items, action mode and dialogs, and reads
 * the saved result back with stored(). stored() lists the home items from
 * EditorItemFilter.loadItems as a space-separated string. Each test starts from
 * HomeRegistries.reset() and seeds items with store(). openEditor() builds the editor and lays its
 * window out at a fixed 480x800 so list rows have real positions that drag() can aim at. The tests
 * expect edits to reach storage on onBackPressed. The last test opens WidgetViewActivity for a
 * widget id bound in Robolectric's app widget manager.
 */
package com.valvoria.appsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.HomeRegistries.store;
import static unnamed.HomeRegistries.tile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.valvoria.appsi.home.AppWidgetHostViewContainer;
import com.valvoria.appsi.widget.AppsAppWidgetProvider;
import com.valvoria.appsisupport.DragListView;
import com.valvoria.appsisupport.internal.HomePlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import unnamed.EditorItem;
import unnamed.EditorItemFilter;
import unnamed.HomeRegistries;
import unnamed.WidgetOptionsDialog;

/**
 * The home editor and the full-screen widget.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeEditorActivityTest {

    @Before
    public void setUp() throws Exception {
        HomeRegistries.reset();
    }

    static void idle() {
        // Runs the tasks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home items now stored, as "tile:N" and "widget:N". */
    static String stored() {
        // Seeding tile(3) then tile(1) gives "tile:3 tile:1"; a widget row shows its app widget id
        // in place of a field id.
        StringBuilder sb = new StringBuilder();
        for (EditorItem item : EditorItemFilter.loadItems(RuntimeEnvironment.getApplication())) {
            sb.append(sb.length() == 0 ? "" : " ")
                    .append(item.isWidget() ? "widget:" + item.getAppWidgetId() : "tile:" + item.fieldId);
        }
        return sb.toString();
    }

    /** A widget provider installed in Robolectric's app widget manager. */
    static AppWidgetProviderInfo widgetProvider(Application app) {
        // Registers the app's own widget provider with its launcher layout, so widget ids can be
        // bound to it and host views inflated.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, AppsAppWidgetProvider.class);
        info.initialLayout = R.layout.widget_launcher_layout;
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        return info;
    }

    static HomeEditorActivity openEditor() {
        HomeEditorActivity editor = Robolectric.buildActivity(HomeEditorActivity.class).setup().get();
        layout(editor);
        return editor;
    }

    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // An exact 480x800 measure and layout gives the list rows real bounds for getChildAt and
        // drag().
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        idle();
    }

    static MotionEvent event(int action, float y) {
        // A single-pointer event at x 100 whose down time and event time are both now.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
    }

    /** Presses the drag handle of row from and drops the row on row to. */
    static void drag(HomeEditorActivity editor, int from, int to) {
        // The handle gets a DOWN at y 1 in its own coordinates. The list then gets MOVE and UP at
        // the middle of the target row, e.g. a row spanning 100 to 180 gives y 140. The editor is
        // laid out again so later getChildAt calls see the new order.
        DragListView list = editor.listView;
        View handle = list.getChildAt(from).findViewById(R.id.drag_handle);
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1));
        View target = list.getChildAt(to);
        float y = (target.getTop() + target.getBottom()) / 2f;
        list.onTouchEvent(event(MotionEvent.ACTION_MOVE, y));
        list.onTouchEvent(event(MotionEvent.ACTION_UP, y));
        layout(editor);
    }

    @Test
    public void editsAndSavesTheHomeItems() {
        Application app = RuntimeEnvironment.getApplication();
        store(tile(3), tile(1));
        HomeEditorActivity editor = openEditor();
        assertEquals(2, editor.listView.getCount());

        // add a home plugin tile from the chooser of the built-in home plugins
        unnamed.HomePluginRegistry.getInstance(app).start();
        idle();
        shadowOf(editor).clickMenuItem(R.id.menu_add_home_plugin);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        int camera = -1;
        for (int i = 0; i < chooser.getListView().getCount(); i++) {
            Object o = chooser.getListView().getAdapter().getItem(i);
            if (o instanceof HomePlugin && ((HomePlugin) o).mFieldId == 4) camera = i;
        }
        shadowOf(chooser).clickOnItem(camera);

        // add an app widget; Robolectric's app widget manager stands in for the system picker
        AppWidgetProviderInfo provider = widgetProvider(app);
        shadowOf(editor).clickMenuItem(R.id.menu_add_widget);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
        // The editor allocates the widget id and sends it in the pick intent. The test binds that
        // id to the provider before returning RESULT_OK with the same id.
        int widgetId = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(widgetId, provider.provider);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        layout(editor);
        // Two seeded tiles, plus the plugin tile with field id 4 and the widget, make four rows.
        assertEquals(4, editor.listView.getCount());

        // move the first row (tile 3) to the end, then delete tile 1
        drag(editor, 0, 3);
        // The long click starts the action mode with row 0 selected; the delete item is then
        // passed to its callback directly.
        editor.onItemLongClick(editor.listView, editor.listView.getChildAt(0), 0, 0);
        editor.getActionModeCallback().onActionItemClicked(HomeEditorActivity.getActionMode(editor),
                new ActionMenuItem(editor, 0, R.id.menu_delete, 0, 0, "delete"));

        // Back must finish the editor and save the list, giving "tile:4 widget:N tile:3" with the
        // bound widget id.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals("tile:4 widget:" + widgetId + " tile:3", stored());
    }

    @Test
    public void declinedConfirmKeepsTheStoredItems() throws Exception {
        store(tile(3), tile(1));
        HomeEditorActivity editor = openEditor();
        // Dragging row 0 onto row 1 leaves unsaved changes, which the changed flag records.
        drag(editor, 0, 1);
        assertTrue(editor.changed);

        shadowOf(editor).clickMenuItem(R.id.menu_plugin_chooser);
        AlertDialog chooser = null;
        // The chooser may not exist right after the click, so the latest dialog is polled for up
        // to 500 rounds of idle plus 10 ms.
        for (int i = 0; i < 500 && (chooser = ShadowAlertDialog.getLatestAlertDialog()) == null; i++) {
            idle();
            Thread.sleep(10);
        }
        // Picking an entry while changes are pending leads to a dialog whose negative button must
        // leave the stored order as seeded.
        shadowOf(chooser).clickOnItem(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("tile:3 tile:1", stored());
    }

    @Test
    public void widgetOptionsChangeRowsAndCollapsedFlag() {
        store(EditorItem.createWidgetItem(-1, 7, false, 3));
        HomeEditorActivity editor = openEditor();
        // Clicking the widget row adds a WidgetOptionsDialog tagged widget_editor; pending
        // fragment transactions run first so findFragmentByTag finds it.
        editor.listView.performItemClick(editor.listView.getChildAt(0), 0, 0);
        editor.getSupportFragmentManager().executePendingTransactions();
        WidgetOptionsDialog dialog = (WidgetOptionsDialog) editor.getSupportFragmentManager()
                .findFragmentByTag("widget_editor");
        View view = dialog.getView();
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        // Spinner position 5 is saved as 6 rows, so each position is one less than its row count.
        spinner.setSelection(5);
        idle();
        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(true);
        view.findViewById(R.id.ok_button).performClick();

        editor.onBackPressed();
        List<EditorItem> items = EditorItemFilter.loadItems(RuntimeEnvironment.getApplication());
        assertTrue(items.get(0).isAlwaysCollapsed());
        assertEquals(6, items.get(0).getRowCount());
    }

    @Test
    public void flungRowIsRemovedAndSavedOnBack() {
        store(tile(3), tile(1));
        HomeEditorActivity editor = openEditor();
        DragListView list = editor.listView;
        // The handle gets a DOWN, then the list sees a sideways move from x 10 to 450 within 50 ms
        // at y 10. This must remove row 0 (tile 3) and leave tile 1 as the only row.
        list.getChildAt(0).findViewById(R.id.drag_handle)
                .dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1));
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 400, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 450, 10, 0));
        assertEquals(1, list.getCount());
        assertEquals(1, HomeEditorActivity.getAdapter(editor).getPlugin(0).fieldId);
        editor.onBackPressed();
        assertEquals("tile:1", stored());
    }

    @Test
    public void closedEditorStopsFollowingTheHomeStore() {
        store(tile(3));
        // Destroyed straight after setup; the later store() must not reach its adapter, which
        // keeps tile 3.
        HomeEditorActivity editor = Robolectric.buildActivity(HomeEditorActivity.class).setup().destroy().get();
        store(tile(1));
        idle();
        assertEquals(3, HomeEditorActivity.getAdapter(editor).getPlugin(0).fieldId);
    }

    @Test
    public void fullScreenWidgetShowsTheStoredWidget() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo provider = widgetProvider(app);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        shadowOf(manager).bindAppWidgetId(9, provider.provider);
        // Widget id 9, already bound to the provider, and home item id 1 are passed as extras.
        Intent intent = new Intent(app, WidgetViewActivity.class)
                .putExtra("com.valvoria.appsi.WidgetViewActivity.EXTRA_APP_WIDGET_ID", 9)
                .putExtra("com.valvoria.appsi.WidgetViewActivity.EXTRA_HOMEITEM_ID", 1L);
        WidgetViewActivity activity = Robolectric.buildActivity(WidgetViewActivity.class, intent).setup().get();
        AppWidgetHostViewContainer container = (AppWidgetHostViewContainer) activity.findViewById(R.id.widget_view);
        ViewGroup holder = (ViewGroup) container.findViewById(R.id.widget_container);
        // The host view must be the first child of the widget container inside the activity's
        // widget view, showing id 9.
        AppWidgetHostView hostView = (AppWidgetHostView) holder.getChildAt(0);
        assertNotNull(hostView);
        assertEquals(9, hostView.getAppWidgetId());
    }
}
