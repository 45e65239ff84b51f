/*
 * Robolectric tests for the hotspot positions editor. They drag the single stored hotspot's strip,
 * set its height through the popup, and check what the database holds after leaving the screen.
 * They also open the gestures screen from the popup and check that the chosen actions reach both
 * the shown model and the stored row. Each test opens the activity with open() and reads the
 * stored row back with hotspot(), which also asserts that exactly one hotspot exists.
 */
package com.valvoria.appsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.HomeRegistries.settle;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppsiDatabase;
import unnamed.Hotspot;
import unnamed.HomeRegistries;

/**
 * The positions editor, and the gestures screen opened from its popup.
 */
@RunWith(RobolectricTestRunner.class)
public class HotspotPositionsActivityTest {
    /**
     * Set in setUp before each test; the gestures test reads the activities started from it.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the shared registry state, so each test starts from one default hotspot;
        // hotspot() fails if any other count is stored.
        HomeRegistries.forget();
    }

    @Test
    public void movedStripAndNewHeightAreStoredAndReadBack() {
        HotspotPositionsActivity activity = open();
        PluginConfigurationView view = activity.pluginView;
        View region = view.findViewById(R.id.plugin_click_region);
        Hotspot before = hotspot();
        assertTrue(before.left);

        // drag the strip to the right side, 100 px down
        int[] at = new int[2];
        region.getLocationInWindow(at);
        // The centre of the click region in window coordinates, where the drag begins.
        float x = at[0] + region.getWidth() / 2f;
        float y = at[1] + region.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // The long click comes between the down and the moves, so the following moves act as a
        // drag of the region the down landed on.
        region.performLongClick();
        // Moves to 10 px inside the right edge, taking the strip to the right side; the move down
        // ends 100 px below the start.
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() - 10, y + 50);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() - 10, y + 100);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() - 10, y + 100);

        // set the height with the popup's bar
        region.performClick();
        // The popup's height bar; its listener is called directly with progress 30 as a user
        // change.
        SeekBar bar = (SeekBar) view.popup.findViewById(R.id.height_bar);
        ((SeekBar.OnSeekBarChangeListener) view.popup).onProgressChanged(bar, 30, true);
        settle();

        // Leaving the editor is what writes the edited values, so the row is read only after back
        // and settle.
        activity.onBackPressed();
        settle();
        Hotspot saved = hotspot();
        assertFalse(saved.left);
        assertEquals(0.4f, saved.height, 0.01f);
        // The vertical move is stored as a fraction of the view height: with a view 800 px high,
        // 100 px adds 0.125 to the old yPosition.
        assertEquals(before.yPosition + 100f / view.getHeight(), saved.yPosition, 0.01f);

        // opened and left again unchanged, the values stay
        open().onBackPressed();
        // A second open and back with no edits must write back the same values, so nothing drifts
        // on a plain reopen.
        settle();
        Hotspot again = hotspot();
        assertEquals(saved.left, again.left);
        assertEquals(saved.height, again.height, 0.001f);
        assertEquals(saved.yPosition, again.yPosition, 0.001f);
    }

    @Test
    public void gesturesSetFromPopupAreStoredAndShown() {
        HotspotPositionsActivity activity = open();
        View region = activity.pluginView.findViewById(R.id.plugin_click_region);
        Hotspot model = (Hotspot) region.getTag();
        region.performClick();
        activity.pluginView.popup.findViewById(R.id.action).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        PluginGesturePreferencesActivity gestures =
                Robolectric.buildActivity(PluginGesturePreferencesActivity.class, intent).setup().get();
        ((ListPreference) gestures.findPreference("up")).setValue("action_open_swyper");
        ((ListPreference) gestures.findPreference("down")).setValue("action_open_search");
        gestures.onBackPressed();
        settle();

        // The popup's model object is updated in place, not only the stored row; the centre
        // gesture stays at 0.
        assertEquals(3, model.upAction);
        assertEquals(4, model.downAction);
        assertEquals(0, model.centerAction);
        assertEquals(3, hotspot().upAction);
        assertEquals(4, hotspot().downAction);
        // opened again, the gestures screen gets each action in its own place
        activity.pluginView.popup.findViewById(R.id.action).performClick();
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals("action_open_swyper", intent.getStringExtra("up"));
        assertEquals("action_open_search", intent.getStringExtra("down"));

        activity.onBackPressed();
        settle();
        assertEquals(3, hotspot().upAction);
        assertEquals(4, hotspot().downAction);
        assertEquals(0, hotspot().centerAction);
    }

    /**
     * Builds, starts and shows the activity, then settles so its loads finish before the caller
     * reads views.
     */
    HotspotPositionsActivity open() {
        HotspotPositionsActivity activity =
                Robolectric.buildActivity(HotspotPositionsActivity.class).setup().visible().get();
        settle();
        return activity;
    }

    /**
     * Reads every stored hotspot and requires exactly one, which all of these tests expect.
     */
    static Hotspot hotspot() {
        List<Hotspot> hotspots = AppsiDatabase.queryHotspots(RuntimeEnvironment.getApplication());
        assertEquals(1, hotspots.size());
        return hotspots.get(0);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; the event goes back to the pool after
        // dispatch, so the view must not keep it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
