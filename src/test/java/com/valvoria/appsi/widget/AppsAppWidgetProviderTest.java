/*
 * Drives the launcher widget under Robolectric. A favorites row puts alpha in slot 0 and leaves
 * slot 1 empty. The widget id is bound, an update broadcast is sent, and slot clicks are checked:
 * slot 0 should launch alpha, and slot 1 should open the picker with its slot index. The picker is
 * then built from that intent, beta is clicked in its list, and slot 1 is polled until it launches
 * beta. The other tests check that a loader on a provider nobody registers still completes, and
 * that a picker with no index finishes.
 */
package com.valvoria.appsi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvoria.appsi.FavoritePickerActivity;
import com.valvoria.appsi.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import unnamed.FavoriteLoaderTask;
import unnamed.HomeRegistries;

/**
 * The launcher widget fills its slots from the favorites of section 0/0, and an empty slot
 * opens the favorite picker, which stores the picked app in that slot.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsAppWidgetProviderTest {

    /**
     * Flattened "package/class" strings, the same form HomeRegistries.installApp returns for these
     * packages (pkg plus ".Main").
     */
    static final String ALPHA = "org.example.alpha/org.example.alpha.Main";
    static final String BETA = "org.example.beta/org.example.beta.Main";

    /** Clicks a slot of the widget and returns the intent it starts. */
    static Intent click(View widget, int slot) {
        Application app = RuntimeEnvironment.getApplication();
        widget.findViewById(AppsAppWidgetProvider.widgetImageIds[slot]).performClick();
        // Taking the next started intent removes it from the shadow's queue, so each click sees
        // only what that click started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Before
    public void setUp() throws Exception {
        // Clears the app's static singletons and caches, so no state carries over from an earlier
        // test.
        HomeRegistries.forget();
    }

    @Test
    public void widgetShowsFavoritesAndPickerStoresPickedApp() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        HomeRegistries.installApp("org.example.alpha", "Alpha");
        HomeRegistries.installApp("org.example.beta", "Beta");
        ContentValues favorite = new ContentValues();
        // "_internalId" holds the flattened component and "_id" the slot position, so alpha goes
        // to slot 0 and slot 1 stays empty.
        favorite.put("_internalId", ALPHA);
        favorite.put("_id", 0);
        app.getContentResolver().insert(
                Uri.parse("content://com.valvoria.appsi.appsplugin.favorites"), favorite);

        final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        final int widgetId = 1;
        // The id has to be bound to this provider before the update broadcast, or the broadcast
        // has no widget to fill.
        widgets.bindAppWidgetId(widgetId, new ComponentName(app, AppsAppWidgetProvider.class));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        ShadowLooper.idleMainLooper();
        // The update can finish off the main thread, so waitFor polls up to 1000 times with 10 ms
        // sleeps until the shadow holds a view.
        HomeRegistries.waitFor(() -> widgets.getViewFor(widgetId) != null);

        View widget = widgets.getViewFor(widgetId);
        assertNotNull(((ImageView) widget.findViewById(R.id.id_1)).getDrawable());
        assertEquals(ALPHA, click(widget, 0).getComponent().flattenToString());
        Intent picker = click(widget, 1);
        assertEquals(FavoritePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The default of -1 makes a missing extra fail this check instead of matching some valid
        // slot.
        assertEquals(1, picker.getLongExtra("com.valvoria.appsi.PluginHelper.ITEM_INDEX", -1));

        // pick Beta for slot 1; the favorites change reloads the section and updates the widget
        final FavoritePickerActivity activity = Robolectric.buildActivity(
                FavoritePickerActivity.class, picker).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // The list fills asynchronously, so its rows are read only after at least two have
        // appeared.
        HomeRegistries.waitFor(() -> list.getCount() >= 2);
        // the names stand out from the dialog's background
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text);
        // Luminance runs from 0 to 1, so this needs strong contrast: white text (1.0) on a 0.4
        // background passes with 0.6, but on 0.6 it fails with 0.4.
        assertTrue(Math.abs(Color.luminance(name.getCurrentTextColor()) - Color.luminance(background.data)) > 0.5f);
        int beta = 0;
        // The row is looked up by its externalId, because the test does not fix the list order.
        while (!BETA.equals(((unnamed.SidebarItem) list.getItemAtPosition(beta)).externalId)) {
            beta++;
        }
        list.performItemClick(null, beta, list.getItemIdAtPosition(beta));
        assertTrue(activity.isFinishing());
        // The reload after a pick is asynchronous, so each round clicks slot 1 on the current view
        // until it launches beta.
        HomeRegistries.waitFor(() -> {
            Intent launch = click(widgets.getViewFor(widgetId), 1);
            return launch.getComponent() != null && BETA.equals(launch.getComponent().flattenToString());
        });
    }

    @Test
    public void pickerOfARemovedPluginLoadsNothing() throws Exception {
        final boolean[] done = {false};
        // The override sets the flag only when the task reaches onPostExecute; waitFor fails if
        // that never happens.
        new FavoriteLoaderTask(RuntimeEnvironment.getApplication(), "content://org.example.gone/favorites",
                null, null, null) {
            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        HomeRegistries.waitFor(() -> done[0]);
    }

    @Test
    public void pickerWithoutIndexFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoritePickerActivity.class);
        ActivityController<FavoritePickerActivity> controller =
                Robolectric.buildActivity(FavoritePickerActivity.class, intent).create();
        // The controller only runs create, so the finish has to come from onCreate, when no
        // ITEM_INDEX extra is present.
        assertTrue(controller.get().isFinishing());
    }
}
