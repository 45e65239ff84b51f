/*
 * Robolectric tests for the plugin manager list and the welcome card's entry into it.
 * openAndFindCheckBox builds the activity, polls until its adapter exists, and finds the row of
 * the app's own dataset; leave presses back and polls until the activity finishes. The fields
 * activity, own and row carry that state from the helper to the test. The tests cover saving the
 * toggled state on leave, the outdated-plugin help, row rebinding, and unregistering when leaving
 * before the list loads.
 */
package com.valvoria.appsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.HomeRegistries.pause;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import unnamed.PluginItem;
import unnamed.HomeRegistries;
import unnamed.PluginManagerReceiver;

/**
 * The plugin manager and the welcome card's way into it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerActivityTest {
    /**
     * The app's own dataset, stored by default after the registry is reset.
     */
    static final Uri OWN = Uri.parse("dataset://com.valvoria.appsi/0");

    @Before
    public void setUp() throws Exception {
        HomeRegistries.forget();
    }

    @Test
    public void listsOwnDatasetCheckedAndLeavingSavesToggle() {
        // The default state stores the own dataset.
        assertTrue(HomeRegistries.isStored(OWN));

        CheckBox box = openAndFindCheckBox();
        assertTrue(box.isChecked());
        // A click only marks a pending change; it is written when the screen is left.
        box.performClick();
        leave();
        assertFalse(HomeRegistries.isStored(OWN));

        // Reopening shows the saved state, and toggling back stores the dataset again.
        box = openAndFindCheckBox();
        assertFalse(box.isChecked());
        box.performClick();
        leave();
        assertTrue(HomeRegistries.isStored(OWN));
    }

    @Test
    public void welcomeCardOkOpensPluginManager() {
        Application app = RuntimeEnvironment.getApplication();
        View card = LayoutInflater.from(app).inflate(R.layout.home_welcome, null);
        card.findViewById(R.id.ok_button).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PluginManagerActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void outdatedPluginShowsHelpThatHidesOnClick() {
        Application app = RuntimeEnvironment.getApplication();
        openAndFindCheckBox();
        app.sendBroadcast(new Intent("com.valvoria.appsi.APPSI_PLUGIN_OUTDATED")
                .putExtra("com.valvoria.appsi.EXTRA_APPSI_PLUGIN_PACKAGE", "com.valvoria.appsisms"));
        // Gives the outdated broadcast time to be handled before the help view is read.
        pause();
        View help = activity.findViewById(R.id.plugins_help);
        assertEquals(View.VISIBLE, help.getVisibility());
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            PluginItem item = (PluginItem) activity.adapter.getItem(i);
            // Only the package named in the broadcast is marked as having an update.
            assertEquals("com.valvoria.appsisms".equals(item.getName()), item.isUpdateAvailable());
        }
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());
    }

    @Test
    public void toggledRowKeepsItsPendingChangeWhenRebound() {
        CheckBox box = openAndFindCheckBox();
        // A second view for the same position, made before the toggle.
        View other = activity.adapter.getView(own, null, activity.listView);
        box.performClick();
        // Rebinding the toggled row and the other view must keep the pending change: still
        // unchecked, with one entry to disable.
        activity.adapter.getView(own, row, activity.listView);
        activity.adapter.getView(own, other, activity.listView);
        assertFalse(box.isChecked());
        assertEquals(1, activity.adapter.getToDisable().size());
    }

    @Test
    public void leavingBeforeTheListLoadsFinishesAndUnregisters() {
        ActivityController<PluginManagerActivity> controller =
                Robolectric.buildActivity(PluginManagerActivity.class).create();
        // Back before the list has loaded must still finish the activity.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        Application app = RuntimeEnvironment.getApplication();
        // After destroy, no PluginManagerReceiver is left registered.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(wrapper.getBroadcastReceiver() instanceof PluginManagerReceiver);
        }
    }

    /**
     * Set by openAndFindCheckBox: the activity, the own row's position, and that row's view.
     */
    PluginManagerActivity activity;
    int own;
    View row;

    CheckBox openAndFindCheckBox() {
        activity = Robolectric.buildActivity(PluginManagerActivity.class).setup().get();
        // The adapter is created later, so this polls up to 500 times before using it.
        for (int i = 0; i < 500 && activity.adapter == null; i++) {
            pause();
        }
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            PluginItem item = (PluginItem) activity.adapter.getItem(i);
            // Only the non-featured entry with the own dataset's uri counts.
            if (!item.isFeatured() && OWN.equals(item.getUri())) {
                own = i;
                row = activity.adapter.getView(i, null, activity.listView);
                return (CheckBox) row.findViewById(R.id.plugin_enabled_checkbox);
            }
        }
        throw new AssertionError("own dataset not listed");
    }

    void leave() {
        activity.onBackPressed();
        // Leaving may finish later, so this polls up to 500 times and then requires finishing.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            pause();
        }
        assertTrue(activity.isFinishing());
    }

}
