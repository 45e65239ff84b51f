/*
 * Runs the Appsi service under Robolectric and checks its effects from outside. Strip windows are
 * read from the window manager shadow's view list, started services and activities from the
 * application shadow, and state from the static Appsi.running and Appsi.suspended flags. start()
 * builds the service and then polls with waitFor() until the strip count equals the number of
 * hotspots in AppsiDatabase, so most assertions compare against stored(). setUp resets
 * HomeRegistries and the suspended flag and makes the home plugin action unbindable. tearDown
 * shuts down any service still running.
 */
package com.valvoria.appsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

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

import unnamed.AppsiDatabase;
import unnamed.AppsiIntents;
import unnamed.HotspotStripView;
import unnamed.HomeRegistries;

/**
 * The service jobs: launch, boot, notification and strips, suspend / resume, status view, plugin
 * installed / outdated / on external storage, reload on a hotspot change, flash.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsiServiceTest {
    Application app;
    WindowManager windowManager;
    /**
     * Set by start(); JUnit makes a new instance per test, so tests that never call it leave this
     * null for tearDown.
     */
    Appsi appsi;

    @Before
    public void setUp() throws Exception {
        HomeRegistries.forget();
        app = RuntimeEnvironment.getApplication();
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Static, so a suspend left by an earlier test would otherwise carry over.
        Appsi.suspended = false;
        // The home page plugins are not part of these jobs; Robolectric would bind them with a null binder.
        shadowOf(app).declareActionUnbindable("com.valvoria.appsi.APPSI_HOME_PLUGIN");
    }

    @After
    public void tearDown() {
        if (Appsi.running && appsi != null) {
            appsi.shutdown();
        }
    }

    @Test
    public void launchStartsServiceAndOpensSettings() {
        // The launcher activity must start the service and then open the settings; each is read
        // from its own queue on the application shadow.
        Robolectric.buildActivity(Main.class).setup();
        assertEquals(Appsi.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(AppsiPreferencesActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootStartsService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // started service can be seen.
        ShadowLooper.idleMainLooper();
        assertEquals(Appsi.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void runningServiceShowsNotificationAndOneStripPerHotspotOnItsSide() {
        // Inserted before start() so this hotspot is among those the service reads when it starts.
        HomeRegistries.insertHotspot("dataset://com.valvoria.appsi/0");
        start();
        Notification notification = shadowOf(appsi).getLastForegroundNotification();
        // The full notification is posted with id 11 and carries two actions.
        assertEquals(11, shadowOf(appsi).getLastForegroundNotificationId());
        assertEquals(2, notification.actions.length);
        int left = 0;
        int right = 0;
        for (HotspotStripView strip : strips()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) strip.getLayoutParams();
            boolean onLeft = strip.getConfiguration().left;
            // Each strip's horizontal gravity follows its configuration's left flag.
            assertEquals(onLeft ? Gravity.LEFT : Gravity.RIGHT, params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
            // its top and height are the hotspot's fractions of the screen height
            int screen = windowManager.getDefaultDisplay().getHeight();
            // e.g. yPosition 0.25 on an 800 px screen gives y 200; the casts drop any fraction.
            assertEquals((int) (strip.getConfiguration().yPosition * screen), params.y);
            assertEquals((int) (strip.getConfiguration().height * screen), params.height);
            if (onLeft) left++; else right++;
        }
        // At least one strip per side, and the total equals stored(), so each stored hotspot has
        // exactly one strip.
        assertTrue(left > 0 && right > 0);
        assertEquals(stored(), left + right);

        // Changing the preference while running must repost the notification; the minimal form has
        // actions set to null, not an empty array.
        PreferenceManager.getDefaultSharedPreferences(appsi).edit()
                .putBoolean("pref_minimal_notification", true).commit();
        assertNull(shadowOf(appsi).getLastForegroundNotification().actions);
    }

    @Test
    public void doubleTapSuspendsAndUndoResumes() throws Exception {
        start();
        HotspotStripView strip = strips().get(0);
        // The last two taps are 60 ms apart and the first comes 400 ms before them; the test
        // expects this sequence to suspend the service.
        tap(strip);
        Thread.sleep(400);
        tap(strip);
        Thread.sleep(60);
        tap(strip);
        ShadowLooper.idleMainLooper();

        assertTrue(Appsi.suspended);
        // Suspending removes every strip window.
        assertTrue(strips().isEmpty());
        View undo = null;
        // The undo control is the view with id R.id.action in any window; if several match, the
        // last one in the list wins.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (window.findViewById(R.id.action) != null) undo = window.findViewById(R.id.action);
        }
        assertNotNull(undo);
        // a bar at the bottom, leaving the rest of the screen to touches
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, undo.getRootView().getLayoutParams().height);
        // Undo must clear the flag and restore one strip per stored hotspot.
        undo.performClick();
        assertFalse(Appsi.suspended);
        assertEquals(stored(), strips().size());
    }

    @Test
    public void statusViewShowsStateAndStopsResumesAndStarts() {
        start();
        AppsiServiceStatusView status = statusView();
        assertEquals(app.getString(R.string.appsi_status_running), status.statusView.getText().toString());
        // While running, the action button stops the service; idling lets the stop finish before
        // the flag, the strips and the text are read.
        status.actionButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(Appsi.running);
        assertTrue(strips().isEmpty());
        assertEquals(app.getString(R.string.appsi_status_stopped), status.statusView.getText().toString());
        // While stopped, the same button only issues a start, seen as a started-service intent
        // rather than a running service, so start() is called next.
        status.actionButton.performClick();
        assertEquals(Appsi.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        start();
        appsi.setSuspended(true);
        // A new status view is built after suspending and must show the suspended text; its button
        // then resumes the service and restores the strips.
        status = statusView();
        assertEquals(app.getString(R.string.appsi_status_suspended), status.statusView.getText().toString());
        status.actionButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(Appsi.suspended);
        assertEquals(stored(), strips().size());
    }

    @Test
    public void installedPluginConfigurationIsAppliedAndOutdatedOneNotified() {
        String pkg = "com.example.plugin";
        HomeRegistries.insertHotspot("dataset://" + pkg + "/0");
        start();
        // Before the package is installed, its hotspot resolves to no configuration.
        assertNull(stripFor(pkg).getConfiguration().getConfiguration(app));

        // Registers pkg so that looking up appsi_configuration in it finds this app's own
        // resource, then announces it with PACKAGE_ADDED; the looper is idled twice before the
        // checks.
        installStandInPlugin(pkg);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        assertEquals(stored(), strips().size());
        assertNotNull(stripFor(pkg).getConfiguration().getConfiguration(app));

        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg));
        // EXTRA_REPLACING marks an update, so the configuration must survive it; only the plain
        // removal that follows clears it.
        app.sendBroadcast(new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        ShadowLooper.idleMainLooper();
        assertNotNull(stripFor(pkg).getConfiguration().getConfiguration(app));
        app.sendBroadcast(removed);
        ShadowLooper.idleMainLooper();
        assertNull(stripFor(pkg).getConfiguration().getConfiguration(app));

        // The outdated-plugin broadcast, carrying the package extra, must post a notification with
        // id 12.
        app.sendBroadcast(new Intent("com.valvoria.appsi.APPSI_PLUGIN_OUTDATED")
                .putExtra("com.valvoria.appsi.EXTRA_APPSI_PLUGIN_PACKAGE", pkg));
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(12));
    }

    @Test
    public void appsOnExternalStorageChangingNotifiesTheAppsProvider() {
        start();
        final boolean[] notified = new boolean[1];
        // A null handler makes onChange run directly on the notifying thread, so no looper is
        // needed for the flag to be set.
        app.getContentResolver().registerContentObserver(Uri.parse("content://com.valvoria.appsi.appsplugin.all"),
                false, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        notified[0] = true;
                    }
                });
        // The external-apps broadcast must notify observers of the apps plugin Uri.
        app.sendBroadcast(new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE));
        ShadowLooper.idleMainLooper();
        assertTrue(notified[0]);
    }

    @Test
    public void hotspotInsertedThroughProviderAddsStrip() {
        start();
        int before = strips().size();
        // Inserted after the service is running; waitFor polls until one more strip appears.
        HomeRegistries.insertHotspot("dataset://com.valvoria.appsi/0");
        waitFor(before + 1);
        assertEquals(before + 1, strips().size());
    }

    @Test
    public void flashRequestReachesStrip() {
        HomeRegistries.insertHotspot("dataset://com.valvoria.appsi/0");
        start();
        HotspotStripView first = strips().get(0);
        HotspotStripView second = strips().get(1);
        // Clears both strips' invalidation flags first, so wasInvalidated then shows which strip
        // redrew; the test needs at least two strips.
        shadowOf(first).clearWasInvalidated();
        shadowOf(second).clearWasInvalidated();
        // Flashing by id must redraw only that strip, while flashHotspots redraws the rest too.
        AppsiIntents.flashHotspot(app, first.getConfiguration().id);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(first).wasInvalidated());
        assertFalse(shadowOf(second).wasInvalidated());

        AppsiIntents.flashHotspots(app);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(second).wasInvalidated());
    }

    @Test
    public void rotationWhileTheSidebarIsOpenStillLaysOutTheStripsOnTheNextOne() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_no_close_animations", true).commit();
        start();
        List<Integer> portrait = stripTops();
        // Opens the sidebar, rotates to landscape while it is open, closes it, then rotates back.
        // The strip tops afterwards must equal the portrait ones recorded first, so the layout
        // missed while the sidebar was open has to happen on the next configuration change.
        appsi.openSidebar(null, null, 0, false, false);
        RuntimeEnvironment.setQualifiers("+land");
        appsi.onConfigurationChanged(app.getResources().getConfiguration());
        appsi.finishAction();
        RuntimeEnvironment.setQualifiers("+port");
        appsi.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(portrait, stripTops());
    }

    /**
     * The y of each strip window, in the shadow's list order, which rotation is compared on.
     */
    List<Integer> stripTops() {
        List<Integer> tops = new ArrayList<Integer>();
        for (HotspotStripView strip : strips()) tops.add(((WindowManager.LayoutParams) strip.getLayoutParams()).y);
        return tops;
    }

    void start() {
        appsi = Robolectric.buildService(Appsi.class).create().startCommand(0, 1).get();
        // Waits until there is one strip per stored hotspot.
        waitFor(stored());
    }

    int stored() {
        return AppsiDatabase.queryHotspots(app).size();
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 10 ms, so real time passes
     * between passes. It returns at once if interrupted, otherwise it idles once more at the end.
     * It doesn't fail when the count never matches; the caller's assertions do.
     */
    void waitFor(int strips) {
        for (int i = 0; i < 200 && strips().size() != strips; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Every window the window manager shadow holds that is a HotspotStripView, in the shadow's
     * list order.
     */
    List<HotspotStripView> strips() {
        List<HotspotStripView> result = new ArrayList<HotspotStripView>();
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (window instanceof HotspotStripView) result.add((HotspotStripView) window);
        }
        return result;
    }

    /**
     * Returns the first strip whose configuration names pkg, or null when none does.
     */
    HotspotStripView stripFor(String pkg) {
        for (HotspotStripView strip : strips()) {
            if (strip.getConfiguration().hasPackage(pkg)) return strip;
        }
        return null;
    }

    void tap(View view) {
        // A down and an up 10 ms apart at (5, 50) in the view's coordinates.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 50, 0));
    }

    /** The status view at the top of the settings screen. */
    AppsiServiceStatusView statusView() {
        // Builds a fresh settings activity and takes the first child of the list's parent; the
        // looper is idled before it is returned.
        ViewGroup content = (ViewGroup) Robolectric.buildActivity(AppsiPreferencesActivity.class).setup().get()
                .findViewById(android.R.id.list).getParent();
        ShadowLooper.idleMainLooper();
        return (AppsiServiceStatusView) content.getChildAt(0);
    }

    /**
     * A plugin is another app: it answers the plugin action and its resources hold the app's own
     * appsi_configuration.
     */
    void installStandInPlugin(String pkg) {
        // Builds Resources from the app's own assets whose getIdentifier ignores defPackage and
        // always looks in this app's package, so a lookup of appsi_configuration in pkg finds the
        // app's own resource.
        final Resources own = app.getResources();
        HomeRegistries.installPlugin(pkg, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                return own.getIdentifier(name, defType, app.getPackageName());
            }
        });
    }
}
