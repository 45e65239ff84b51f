/*
 * Tests the swyper that a downward swipe on an edge strip brings up. The first test stores the
 * hotspot's gestures, starts the Appsi service, waits for the strip window, and sends touches to
 * it. It then finds the SwypeLayout among the window manager's views, moves onto the second dot,
 * releases, and checks the page the Sidebar opens on. The second test builds a SwypeLayout
 * directly to show that a dataset with no matching plugin adds no dot. find and touch rely on the
 * app and strip fields that the first test sets.
 */
package com.valvoria.appsi.swyper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.appsi.Appsi;
import com.valvoria.appsi.PopupLayer;
import com.valvoria.appsi.Sidebar;

import java.util.ArrayList;
import java.util.Collections;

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

import unnamed.DatasetRecord;
import unnamed.HotspotStripView;
import unnamed.HotspotsUris;
import unnamed.HomeRegistries;

/**
 * The swyper gesture shows one dot per sidebar page; releasing on a dot opens the sidebar on
 * that page.
 */
@RunWith(RobolectricTestRunner.class)
public class SwypeLayoutTest {
    Application app;
    Appsi appsi;
    HotspotStripView strip;

    @Before
    public void setUp() throws Exception {
        HomeRegistries.forget();
    }

    @After
    public void tearDown() {
        // The check uses the static running flag because the second test never starts the service,
        // so appsi stays null there.
        if (Appsi.running) appsi.shutdown();
    }

    @Test
    public void swyperShowsOneDotPerPageAndReleaseOpensThatPage() {
        app = RuntimeEnvironment.getApplication();
        // The stored hotspot: swipe down = swyper (3).
        ContentValues gestures = new ContentValues();
        gestures.put("customactionsenabled", 1);
        gestures.put("downaction", 3);
        // A null selection writes both columns to the stored hotspot rows in one update.
        app.getContentResolver().update(HotspotsUris.HOTSPOTS_URI, gestures, null, null);
        shadowOf(app).declareActionUnbindable("com.valvoria.appsi.APPSI_HOME_PLUGIN"); // no home tiles needed
        appsi = Robolectric.buildService(Appsi.class).create().startCommand(0, 1).get();
        // The strip window appears only after the main looper runs, so the loop idles up to 200
        // times; if no strip is found, strip stays null and the first touch throws.
        for (int i = 0; i < 200 && strip == null; i++) {
            ShadowLooper.idleMainLooper();
            strip = (HotspotStripView) find(HotspotStripView.class);
        }

        // Both points have x of 5, and y goes from 20 to 100, which is an 80-pixel drag straight
        // down in strip coordinates.
        touch(MotionEvent.ACTION_DOWN, 5, 20);
        touch(MotionEvent.ACTION_MOVE, 5, 100);
        ShadowLooper.idleMainLooper();
        SwypeLayout swyper = (SwypeLayout) find(SwypeLayout.class);
        assertNotNull(swyper);
        // The swyper is drawn before its dot arrays are read, as in the second test.
        draw(swyper);
        // The home / extensions page, then the app's own dataset.
        assertEquals(2, swyper.dotYs.length);

        int half = swyper.dotSize / 2;
        // Touches go to the strip, so the y of the dot centre in the swyper is shifted by the
        // strip's vertical position; for example, with dotYs[1] = 300, dotSize = 40 and getVPos()
        // = 100, y = 300 + 20 − 100 = 220.
        touch(MotionEvent.ACTION_MOVE, swyper.dotXs[1] + half, swyper.dotYs[1] + half - strip.getVPos());
        draw(swyper);
        // The release is back at the start point, yet the expected page is the second dot's, so
        // the page comes from the last move and not from where the finger is lifted.
        touch(MotionEvent.ACTION_UP, 5, 20);
        ShadowLooper.idleMainLooper();
        Sidebar sidebar = (Sidebar) find(Sidebar.class);
        assertNotNull(sidebar);
        assertEquals(Uri.parse("dataset://com.valvoria.appsi/0"), sidebar.getCurrentPage().dataset.getUri());
    }

    @Test
    public void datasetThatNoPluginOffersGetsNoDot() {
        SwypeLayout swyper = new SwypeLayout(RuntimeEnvironment.getApplication());
        swyper.setDataset(new ArrayList<>(Collections.singletonList(
                new DatasetRecord(1, Uri.parse("dataset://com.example.gone/0")))), new ArrayList<>(), 0, 0);
        // Layout gives the view a non-zero size; draw needs this because Bitmap.createBitmap
        // rejects a zero width or height.
        swyper.layout(0, 0, 200, 400);
        draw(swyper);
        // One dot is left, so the record whose authority no plugin offers adds none.
        assertEquals(1, swyper.dotYs.length);
    }

    void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Searches the top-level windows, then only the direct children of a PopupLayer, and returns
     * the first match or null.
     */
    View find(Class<?> type) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (type.isInstance(window)) return window;
            if (window instanceof PopupLayer) {
                ViewGroup layer = (ViewGroup) window;
                for (int i = 0; i < layer.getChildCount(); i++) {
                    if (type.isInstance(layer.getChildAt(i))) return layer.getChildAt(i);
                }
            }
        }
        return null;
    }

    void touch(int action, int x, int y) {
        // Each event uses the current uptime as both its down time and its event time.
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }
}
