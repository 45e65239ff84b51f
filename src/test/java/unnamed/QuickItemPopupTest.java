/*
 * Drives the favorites popup end to end under Robolectric. setUp stores one favorite and sets
 * every hotspot's up action to favorites, then starts the Appsi service and polls the window
 * manager until the strip view is attached. Synthetic touches go to the strip: swipeUp presses and
 * moves upward, then waits for the popup to be laid out and its favorites to load; hover moves the
 * finger and draws a frame; release lifts the finger. The test runs three rounds: a release on the
 * first cell launches the item, a release on the bottom-right add cell opens the favorites editor,
 * and a release after a long hover opens the delete confirmation. addFavorite is also used by
 * QuickItemRulesTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.HomeRegistries.pause;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valvoria.appsi.Appsi;
import com.valvoria.appsi.DeleteQuickItemConfirmActivity;
import com.valvoria.appsi.FavoritesEditorActivity;
import com.valvoria.appsi.PopupLayer;
import com.valvoria.appsi.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The favorites gesture on a strip shows the drag popup with the section's items; a release
 * launches an item, opens the favorites editor from the add cell, or after a long hover asks to
 * delete the item.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickItemPopupTest {
    static final Uri FAVORITES = Uri.parse("content://com.valvoria.appsi.appsplugin.favorites");

    Application app;
    Appsi appsi;
    HotspotStripView strip;

    @Before
    public void setUp() throws Exception {
        HomeRegistries.forget();
        app = RuntimeEnvironment.getApplication();
        // The favorite is stored before the service starts, so the first section load already sees
        // it.
        addFavorite(app);

        // The stored hotspot: swipe up = favorites (2).
        ContentValues gestures = new ContentValues();
        gestures.put("customactionsenabled", 1);
        gestures.put("upaction", 2);
        // A null selection updates every stored hotspot, so the strip's hotspot gets up action 2.
        app.getContentResolver().update(HotspotsUris.HOTSPOTS_URI, gestures, null, null);

        // Binding to home plugins is declared to fail, so no home tiles are bound.
        shadowOf(app).declareActionUnbindable("com.valvoria.appsi.APPSI_HOME_PLUGIN"); // no home tiles needed
        appsi = Robolectric.buildService(Appsi.class).create().startCommand(0, 1).get();
        // Polls up to 200 pauses, because the strip window is added some time after the service
        // starts.
        for (int i = 0; i < 200 && strip == null; i++) {
            pause();
            for (View window : windows().getViews()) {
                if (window instanceof HotspotStripView) strip = (HotspotStripView) window;
            }
        }
        assertNotNull(strip);
    }

    @After
    public void tearDown() {
        // Shut down only while the service is still running.
        if (Appsi.running) appsi.shutdown();
    }

    @Test
    public void favoritesGestureShowsItemsAndReleaseLaunchesEditsOrDeletes() {
        SectionDragView popup = swipeUp();
        hover(popup, cellX(), cellY());
        release();
        pause();
        Intent started = shadowOf(app).getNextStartedService();
        // Other services may have been started too; any intent without a clicked id is skipped.
        while (started != null && started.getStringExtra("org.nickm.enlaunch.appsi.EXTRA_CLICKED_ID") == null) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        assertEquals("com.valvoria.appsi.appsplugin.ActionService", started.getComponent().getClassName());
        // The stored short name org.example.alpha/.Main arrives in its full form.
        assertEquals("org.example.alpha/org.example.alpha.Main",
                started.getStringExtra("org.nickm.enlaunch.appsi.EXTRA_CLICKED_ID"));

        popup = swipeUp();
        int dot = app.getResources().getDimensionPixelSize(R.dimen.swype_layout_dot_size);
        // Inset by one dot size from the bottom-right corner, which falls on the add cell.
        hover(popup, popup.getWidth() - dot, popup.getHeight() - dot);
        release();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(FavoritesEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.parse("section://com.valvoria.appsi/0/0"), editor.getData());

        popup = swipeUp();
        hover(popup, cellX(), cellY());
        // Idles the main looper for 1100 ms so the long hover is reached before release.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(popup.isLongHovering());
        release();
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(DeleteQuickItemConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        DeleteQuickItemConfirmActivity activity =
                Robolectric.buildActivity(DeleteQuickItemConfirmActivity.class, confirm).setup().get();
        activity.findViewById(R.id.delete_button).performClick();
        assertTrue(activity.isFinishing());
        Cursor c = app.getContentResolver().query(FAVORITES, null, null, null, null);
        // The delete button removed the only favorite.
        assertEquals(0, c.getCount());
        c.close();
    }

    /** Installs the app Alpha and makes it the first favorite of the apps plugin. */
    static void addFavorite(Application app) {
        HomeRegistries.installApp("org.example.alpha", "Alpha");
        // Clears every favorite first, so Alpha is the only one and has _id 0.
        app.getContentResolver().delete(FAVORITES, null, null);
        ContentValues favorite = new ContentValues();
        favorite.put("_internalId", "org.example.alpha/.Main");
        favorite.put("_id", 0);
        app.getContentResolver().insert(FAVORITES, favorite);
    }

    SectionDragView swipeUp() {
        // An 80 px upward move from y 100 to y 20 at x 5 counts as the up swipe.
        touch(MotionEvent.ACTION_DOWN, 5, 100);
        touch(MotionEvent.ACTION_MOVE, 5, 20);
        SectionDragView popup = null;
        for (View window : windows().getViews()) {
            if (window instanceof PopupLayer) {
                ViewGroup layer = (ViewGroup) window;
                for (int i = 0; i < layer.getChildCount(); i++) {
                    if (layer.getChildAt(i) instanceof SectionDragView) popup = (SectionDragView) layer.getChildAt(i);
                }
            }
        }
        assertNotNull(popup);
        Uri section = Uri.parse("section://com.valvoria.appsi/0/0");
        // Waits up to 300 pauses until the popup has a width, the section is no longer loading,
        // and its first section holds items.
        for (int i = 0; i < 300 && (popup.getWidth() == 0 || SidebarContentLoader.isLoading(section)
                || popup.itemsPerSection.isEmpty()
                || popup.itemsPerSection.get(0) == null || popup.itemsPerSection.get(0).isEmpty()); i++) {
            pause();
        }
        // Alpha is expected at index 1, behind the entry at index 0.
        assertEquals("Alpha", popup.itemsPerSection.get(0).get(1).title);
        return popup;
    }

    /** A point in the first cell of the favorites grid, under the row of section dots. */
    int cellX() {
        // With a 40 px dot size, this gives x = 40 / 4 + 5 = 15 and, in cellY, y = 40 * 7 / 4 + 5
        // = 75.
        return app.getResources().getDimensionPixelSize(R.dimen.swype_layout_dot_size) / 4 + 5;
    }

    int cellY() {
        return app.getResources().getDimensionPixelSize(R.dimen.swype_layout_dot_size) * 7 / 4 + 5;
    }

    /** Moves the finger so the popup's hover point is at x, y, then draws a frame. */
    void hover(SectionDragView popup, int x, int y) {
        // The popup's y is converted to strip coordinates by subtracting the strip's vertical
        // position; x passes through unchanged, as the check below shows.
        touch(MotionEvent.ACTION_MOVE, x, y - strip.getVPos());
        assertEquals(x, popup.hoverX);
        // Draws into an offscreen bitmap the popup's size.
        popup.draw(new Canvas(Bitmap.createBitmap(popup.getWidth(), popup.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    void release() {
        touch(MotionEvent.ACTION_UP, 5, 20);
    }

    void touch(int action, int x, int y) {
        // Down time and event time are both the current uptime.
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    ShadowWindowManagerImpl windows() {
        return (ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
    }

}
