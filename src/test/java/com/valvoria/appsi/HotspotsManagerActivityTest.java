/*
 * Robolectric tests for the hotspot manager list. They add, rename, retarget and delete hotspots
 * through menus, the name editor dialog and the selection action mode, and check the stored rows
 * through AppsiDatabase. Other tests open the gestures screen from a row, check the flash
 * broadcast during selection, and check which targets the retarget spinner offers. The helpers
 * drive the dialog, the long press and the private action mode field that the tests need.
 */
package com.valvoria.appsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.HomeRegistries.settle;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.valvoria.appsi.preference.TogglePreference;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppsiDatabase;
import unnamed.Hotspot;
import unnamed.HomeRegistries;
import unnamed.HotspotsUris;

/**
 * The hotspot manager (its targets: the home screen and the enabled datasets) and the gestures
 * screen opened from it.
 */
@RunWith(RobolectricTestRunner.class)
public class HotspotsManagerActivityTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Starts each test from the default registry state, with one stored hotspot at index 0.
        HomeRegistries.forget();
    }

    @Test
    public void addedHotspotIsStoredAndPositioned() {
        HotspotsManagerActivity activity = open();
        // The add menu item opens the name editor dialog that submit fills in; -1 keeps the
        // dialog's default target.
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        submit(activity, "Work", -1);
        // The new hotspot is second in the stored list, after the default one.
        Hotspot added = hotspots().get(1);
        assertEquals("Work", added.name);
        assertTrue(added.needsConfiguration);
        // Adding goes on to the positions editor, with the new hotspot's id as the one to
        // highlight.
        Intent positions = shadowOf(app).getNextStartedActivity();
        assertEquals(HotspotPositionsActivity.class.getName(), positions.getComponent().getClassName());
        assertEquals(added.id, positions.getLongExtra("com.valvoria.appsi.hotspot.EXTRA_HIGHLIGHT_ID", -1));
    }

    @Test
    public void renamedAndRetargetedHotspotIsStored() {
        HotspotsManagerActivity activity = open();
        // A click on row 0 opens the name editor for the existing hotspot.
        activity.getListView().performItemClick(null, 0, 0);
        // Spinner entry 1 is the apps dataset, which the stored datasetUri confirms.
        submit(activity, "Apps", 1);
        Hotspot hotspot = hotspots().get(0);
        assertEquals("Apps", hotspot.name);
        assertEquals("dataset://com.valvoria.appsi/0", String.valueOf(hotspot.datasetUri));
    }

    @Test
    public void selectedHotspotIsDeletedButNotTheLast() throws Exception {
        // A second hotspot is inserted first, so that one of the two may be deleted.
        insertHotspot();
        HotspotsManagerActivity activity = open();
        longPress(activity, 1);
        actionMode(activity).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        settle();
        assertEquals(1, hotspots().size());
        // The adapter drops the deleted row as well as the database.
        assertEquals(1, activity.adapter.getCount());

        // With one hotspot left, delete must refuse with a toast and leave the row stored.
        longPress(activity, 0);
        actionMode(activity).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        assertEquals(app.getString(R.string.cant_delete_last_hotspot), ShadowToast.getTextOfLatestToast());
        assertEquals(1, hotspots().size());
    }

    @Test
    public void tappingAnotherHotspotInSelectionFlashesIt() throws Exception {
        insertHotspot();
        HotspotsManagerActivity activity = open();
        longPress(activity, 0);
        // A tap during selection does not open the editor; it broadcasts a flash for the tapped
        // hotspot's id, read as the latest broadcast.
        activity.getListView().performItemClick(null, 1, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent flash = sent.get(sent.size() - 1);
        assertEquals("com.valvoria.appsi.ACTION_SIDEBAR_FLASH_HOTSPOTS", flash.getAction());
        assertEquals(activity.adapter.getHotspot(1).id, flash.getLongExtra("com.valvoria.appsi.HOTSPOT_ID", -1));
    }

    @Test
    public void gesturesAreStoredForThatHotspot() {
        HotspotsManagerActivity activity = open();
        // Each row has its own gestures button, and the intent it starts names that row's hotspot.
        activity.getListView().getChildAt(0).findViewById(R.id.gestures_button).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        PluginGesturePreferencesActivity gestures =
                Robolectric.buildActivity(PluginGesturePreferencesActivity.class, intent).setup().get();
        ((TogglePreference) gestures.findPreference("pref_enable_gestures")).setChecked(true);
        ((ListPreference) gestures.findPreference("up")).setValue("action_open_recents");
        ((ListPreference) gestures.findPreference("center")).setValue("action_open_search");
        ((ListPreference) gestures.findPreference("down")).setValue("action_open_favorites");
        gestures.onBackPressed();
        // Back from the gestures screen finishes it after saving to the row.
        assertTrue(gestures.isFinishing());

        Hotspot hotspot = hotspots().get(0);
        assertTrue(hotspot.enabled);
        // The stored codes follow the chosen actions: recents 1, search 4, favorites 2.
        assertEquals(1, hotspot.upAction);
        assertEquals(4, hotspot.centerAction);
        assertEquals(2, hotspot.downAction);
    }

    @Test
    public void retargetingOffersTheHomeScreenAndTheEnabledDatasetsOnly() {
        // The notes plugin is installed but not enabled, so it must not appear as a target.
        SidebarTest.installPlugin(SidebarTest.NOTES_PKG, SidebarTest.NOTES_XML);
        HotspotsManagerActivity activity = open();
        // Two entries: the home screen, then the enabled apps dataset at index 1.
        assertEquals(2, activity.entriesAdapter.getCount());
        assertEquals(Uri.parse("dataset://com.valvoria.appsi/0"), activity.entriesAdapter.getItemAt(1).uri);
    }

    @Test
    public void reopenTextGoesWhenAlwaysOpenLastIsTurnedOffElsewhere() {
        ActivityController<HotspotsManagerActivity> controller =
                Robolectric.buildActivity(HotspotsManagerActivity.class).setup().visible();
        settle();
        assertEquals(app.getString(R.string.reopen_last_plugin), summary(controller.get()));
        ContentValues values = new ContentValues();
        // The row is changed through the content resolver, outside the activity, and the pause and
        // resume must pick up the change.
        values.put("alwaysOpenLast", 0);
        app.getContentResolver().update(HotspotsUris.HOTSPOTS_URI, values, null, null);
        controller.pause().resume();
        settle();
        assertEquals(app.getString(R.string.home_screen_name), summary(controller.get()));
    }

    static String summary(HotspotsManagerActivity activity) {
        ListView list = activity.getListView();
        // The list must be measured and laid out before it has child rows to read.
        list.measure(0, 0);
        list.layout(0, 0, 320, 480);
        return ((TextView) list.getChildAt(0).findViewById(R.id.summary)).getText().toString();
    }

    HotspotsManagerActivity open() {
        HotspotsManagerActivity activity = Robolectric.buildActivity(HotspotsManagerActivity.class).setup().visible().get();
        settle();
        return activity;
    }

    /** Fills the name editor dialog, picks a dataset entry unless -1, and presses OK. */
    void submit(HotspotsManagerActivity activity, String name, int entry) {
        settle();
        // The dialog is found by its fragment tag after settle, because it is shown through the
        // fragment manager.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("name_editor");
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.editText)).setText(name);
        // Choosing an entry settles again so the selection is handled before OK is pressed.
        if (entry >= 0) {
            ((Spinner) view.findViewById(R.id.spinner)).setSelection(entry);
            settle();
        }
        view.findViewById(R.id.ok_button).performClick();
        settle();
    }

    static void longPress(HotspotsManagerActivity activity, int position) {
        ListView list = activity.getListView();
        // Calls the long-click listener directly with the shown child at that position, as a real
        // long press would.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    }

    static ActionMode actionMode(HotspotsManagerActivity activity) throws Exception {
        // The action mode sits in a private field, read by reflection so the test can press its
        // delete item.
        Field field = HotspotsManagerActivity.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(activity);
    }

    void insertHotspot() {
        ContentValues values = new ContentValues();
        values.put("name", "Second");
        values.put("datasetUri", "dataset://com.valvoria.appsi/0");
        values.put("pluginHeight", 0.2f);
        values.put("pluginYposition", 0.6f);
        // 0 puts the second strip on the right side; height and y position are fractions of the
        // screen.
        values.put("left", 0);
        app.getContentResolver().insert(HotspotsUris.HOTSPOTS_URI, values);
    }

    List<Hotspot> hotspots() {
        return AppsiDatabase.queryHotspots(app);
    }
}
