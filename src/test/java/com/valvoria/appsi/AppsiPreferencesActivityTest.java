/*
 * Drives the settings activities under Robolectric and checks what each click starts or stores.
 * Each test builds its activity through open(), which shows it and calls settle(). Preferences are
 * acted on by key through click(), which finds the preference's row in the root adapter and clicks
 * that list position. Results are read back from started intents recorded on the application
 * shadow, from toasts, and from the default SharedPreferences captured in setUp. Only the hotspot
 * test starts the Appsi service, and tearDown shuts it down when it was started and Appsi.running
 * is still set.
 */
package com.valvoria.appsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.HomeRegistries.settle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.valvoria.appsi.home.service.HomeServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.HotspotStripView;
import unnamed.HomeRegistries;

/**
 * The settings screen and its links, the sub-screens storing what the service reads, and the
 * error report.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsiPreferencesActivityTest {
    Application app;
    SharedPreferences prefs;
    /**
     * Assigned only in hotspotWidthIsStoredAndAppliedToStrips; JUnit makes a new instance per
     * test, so it stays null in every other test, which tearDown relies on.
     */
    Appsi appsi;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The same default preferences the preference screens write to, so assertions read stored
        // values straight from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        HomeRegistries.forget();
    }

    @After
    public void tearDown() throws Exception {
        // Appsi.running is static, so a service left marked running would carry into the next
        // test; the null check skips tests that never started one.
        if (appsi != null && Appsi.running) {
            appsi.shutdown();
        }
    }

    @Test
    public void settingsShowStatusAndOpenEveryScreen() throws Exception {
        AppsiPreferencesActivity activity = open(AppsiPreferencesActivity.class, null);
        // Holds only if the view with id status_view sits directly inside an
        // AppsiServiceStatusView.
        assertTrue(activity.findViewById(R.id.status_view).getParent() instanceof AppsiServiceStatusView);

        List<String> opened = new ArrayList<String>();
        // Walks every row of the root screen in adapter order and records what each click started.
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            activity.getListView().performItemClick(null, i, 0);
            // Pops the next intent from the application's queue of started activities, so each
            // click's intent is read exactly once.
            Intent started = shadowOf(app).getNextStartedActivity();
            // An intent with no component is recorded by its action; in the expected list that is
            // the ACTION_SENDTO entry.
            if (started.getComponent() == null) {
                opened.add(started.getAction());
            } else {
                String name = started.getComponent().getClassName();
                // Keeps the simple class name, e.g. com.valvoria.appsi.AboutActivity gives
                // AboutActivity.
                opened.add(name.substring(name.lastIndexOf('.') + 1));
                // Each started screen is also built and set up, so a sub-screen that fails to
                // create fails this test.
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), started).setup();
            }
        }
        // Ten entries in top-to-bottom adapter order; a reordered or added row changes this list.
        assertEquals(Arrays.asList("PluginManagerActivity", "LookAndFeelActivity",
                "HotspotsPreferenceActivity", "SidebarBackgroundActivity", "HomePreferencesActivity",
                "NotificationsPreferenceActivity", "TroubleshootingPreferenceActivity",
                "DemoPreferenceActivity", Intent.ACTION_SENDTO, "AboutActivity"), opened);
    }

    @Test
    public void sendReportWithoutMailAppSaysSo() {
        AppsiPreferencesActivity activity = open(AppsiPreferencesActivity.class, null);
        // With checkActivities(true), startActivity throws when nothing resolves the intent, which
        // is how a device without a mail app is reproduced; the activity must handle that by
        // showing the no_email_client toast.
        shadowOf(app).checkActivities(true);
        click(activity, "pref_send_report");
        assertEquals(app.getString(R.string.no_email_client), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pluginReportHoldsPluginDump() {
        TroubleshootingPreferenceActivity activity = open(TroubleshootingPreferenceActivity.class, null);
        click(activity, "pref_plugin_report");
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail text must contain a "resolved package:" line naming this app's own package.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("resolved package:" + app.getPackageName()));
    }

    @Test
    public void aboutShowsVersion() throws Exception {
        AboutActivity activity = open(AboutActivity.class, null);
        // Read from the package manager, so the test follows whatever versionName the build
        // declares.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(version, activity.findPreference("pref_appsi_version").getSummary());
    }

    @Test
    public void hotspotWidthIsStoredAndAppliedToStrips() {
        // the app's own home plugin service, bound in-process
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HomeServiceProvider.class),
                Robolectric.buildService(HomeServiceProvider.class).create().get().onBind(null));
        // Started with flags 0 and start id 1 and settled before the width changes, so strips
        // already exist when the new width is applied.
        appsi = Robolectric.buildService(Appsi.class).create().startCommand(0, 1).get();
        settle();
        HotspotsPreferenceActivity activity = open(HotspotsPreferenceActivity.class, null);
        ((ListPreference) activity.findPreference("pref_sidebar_width")).setValue("24");
        // The ListPreference sets the string "24", but the value is read back as an int with
        // default 16, so this passes only if it is stored as an int under the same key.
        assertEquals(24, prefs.getInt("pref_sidebar_width", 16));
        settle();
        // The width is given in dp: at density 1.5, 24 gives 36 pixels; the cast drops any
        // fraction.
        int expected = (int) (24 * app.getResources().getDisplayMetrics().density);
        int strips = 0;
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (window instanceof HotspotStripView) {
                strips++;
                assertEquals(expected, window.getLayoutParams().width);
            }
        }
        // Without this, a run with no strip windows would pass the loop vacuously.
        assertTrue(strips > 0);
    }

    @Test
    public void pickedImageIsStored() {
        Uri image = galleryImage();
        SidebarBackgroundActivity activity = open(SidebarBackgroundActivity.class, null);
        // The image preference must start ACTION_PICK for a result; the result is then fed back
        // with the image Uri as its data.
        activity.findViewById(R.id.image_preference).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image.toString(), prefs.getString("pref_sidebar_background_image", null));
    }

    @Test
    public void imageSentWithUseAsIsStored() {
        Uri image = galleryImage();
        // An ACTION_ATTACH_DATA intent carrying the Uri stores it when the activity opens, with no
        // pick step.
        open(SidebarBackgroundActivity.class, new Intent(Intent.ACTION_ATTACH_DATA, image));
        assertEquals(image.toString(), prefs.getString("pref_sidebar_background_image", null));
    }

    /**
     * Registers a 40x40 PNG under a media Uri on the content resolver shadow so the activity can
     * open it; the supplier returns a new stream on each open, so repeated reads each start at the
     * first byte.
     */
    Uri galleryImage() {
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(image,
                () -> new ByteArrayInputStream(bytes));
        return image;
    }

    <T extends PreferenceActivity> T open(Class<T> type, Intent intent) {
        // Builds, sets up and shows the activity, then calls settle() so callers see it after that
        // step.
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        settle();
        return activity;
    }

    /**
     * Clicks through the list as a user would, rather than calling the preference directly. The
     * row is matched by identity in the root adapter, so a key that isn't on the root screen
     * clicks nothing and only settle() runs.
     */
    void click(PreferenceActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                activity.getListView().performItemClick(null, i, 0);
            }
        }
        settle();
    }
}
