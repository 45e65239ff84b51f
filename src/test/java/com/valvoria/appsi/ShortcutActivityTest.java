/*
 * Robolectric tests for ShortcutActivity and the launcher shortcut it returns. The main test picks
 * the apps dataset, takes the result intent through a round trip as a URI string, binds the home
 * plugin service in-process, starts Appsi, and runs the shortcut's activity. That activity must
 * finish at once while the sidebar opens on the chosen dataset. Other tests cover the home screen
 * being the only choice when no dataset is stored, and a start without ACTION_CREATE_SHORTCUT.
 */
package com.valvoria.appsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.valvoria.appsi.home.service.HomeServiceProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BroadcastHub;
import unnamed.DependencyMonitor;
import unnamed.ListItem;
import unnamed.HomeRegistries;
import unnamed.PluginConfigUris;

/**
 * The launcher shortcut made by ShortcutActivity opens the sidebar on its dataset.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets the registry so the stored datasets are the defaults.
        HomeRegistries.forget();
    }

    @Test
    public void shortcutOpensSidebarOnDataset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri dataset = Uri.parse("dataset://com.valvoria.appsi/0");
        ShortcutActivity creator = Robolectric.buildActivity(ShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        // Selects the spinner entry whose uri is the apps dataset; the entries are ListItem
        // objects.
        for (int i = 0; i < creator.spinner.getCount(); i++) {
            if (dataset.equals(((ListItem) creator.spinner.getItemAtPosition(i)).uri)) {
                creator.spinner.setSelection(i);
            }
        }
        creator.nameEdit.setText("My apps");
        // The done button is in the action bar of the decor view, not in the content view.
        creator.getWindow().getDecorView().findViewById(R.id.actionbar_done).performClick();
        // The shortcut comes back as the result intent, with the typed name as the shortcut name.
        assertEquals(Activity.RESULT_OK, shadowOf(creator).getResultCode());
        Intent result = shadowOf(creator).getResultIntent();
        assertEquals("My apps", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // as a launcher stores it
        Intent shortcut = Intent.parseUri(
                ((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).toUri(0), 0);

        // the app's own home plugin service, bound in-process
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HomeServiceProvider.class),
                Robolectric.buildService(HomeServiceProvider.class).create().get().onBind(null));
        // Starts the sidebar service so the shortcut has a sidebar to open.
        Appsi appsi = Robolectric.buildService(Appsi.class).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        final List<Intent> opened = new ArrayList<Intent>();
        // Listens on the app's BroadcastHub for the opened broadcast.
        BroadcastHub.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                opened.add(intent);
            }
        }, new IntentFilter("com.valvoria.appsi.SIDEBAR_OPENED"));

        // The shortcut's target finishes in onCreate, leaving the work to the service.
        Activity trampoline = Robolectric.buildActivity(ShortcutActionActivity.class, shortcut).create().get();
        assertTrue(trampoline.isFinishing());
        // Idles a second of looper time so that delayed posts run too.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, opened.size());
        assertTrue(appsi.sidebar.isAttachedToWindow());
        // The sidebar must be shown on the page of the dataset stored in the shortcut.
        assertEquals(dataset, appsi.sidebar.getCurrentPage().dataset.getUri());
    }

    @Test
    public void withNoStoredDatasetTheHomeScreenIsStillOffered() {
        // Deletes every stored plugin config row.
        RuntimeEnvironment.getApplication().getContentResolver().delete(PluginConfigUris.CONFIG_URI, null, null);
        ShortcutActivity creator = Robolectric.buildActivity(ShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        // The only entry left is the home screen.
        assertEquals(1, creator.spinner.getCount());
        creator.getWindow().getDecorView().findViewById(R.id.actionbar_done).performClick();
        Intent shortcut = shadowOf(creator).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // With the home screen chosen, the shortcut carries the base uri as its dataset.
        assertEquals(DependencyMonitor.BASE_URI.toString(),
                shortcut.getStringExtra("com.valvoria.appsi.ShortcutActivity.EXTRA_DATASET_URI"));
    }

    @Test
    public void otherStartShowsNoCreator() {
        ShortcutActivity activity = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
        // Without the create-shortcut action, the creator views are never set up.
        assertNull(activity.spinner);
    }
}
