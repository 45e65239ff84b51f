/*
 * A Robolectric test for the screen shown when a plugin's dataset fails. The dataset is stored
 * first, then the screen is opened twice with the same intent: the negative button finishes and
 * keeps the dataset, and the positive button finishes and removes it.
 */
package com.valvoria.appsi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppsiDatabase;
import unnamed.HomeRegistries;

/**
 * The plugin-in-error screen removes the failing dataset on its positive button only.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginInErrorActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets the registry, so the broken dataset is the only change this test makes.
        HomeRegistries.forget();
    }

    @Test
    public void positiveButtonRemovesDataset() {
        Application app = RuntimeEnvironment.getApplication();
        Uri dataset = Uri.parse("dataset://com.example.broken/0");
        // The dataset is stored before the screen opens, so a removal can be seen.
        AppsiDatabase.insertDatasetIfAbsent(app, dataset);
        Intent intent = new Intent(app, PluginInErrorActivity.class)
                .putExtra("com.valvoria.appsi.EXTRA_PLUGIN_ACTIVATION_DATASET_URI", dataset);

        // The negative button only closes the screen; the dataset stays stored.
        PluginInErrorActivity keep = Robolectric.buildActivity(PluginInErrorActivity.class, intent).setup().get();
        keep.findViewById(R.id.negative_button).performClick();
        assertTrue(keep.isFinishing());
        assertTrue(HomeRegistries.isStored(dataset));

        // A new activity from the same intent, since the first has finished.
        PluginInErrorActivity remove = Robolectric.buildActivity(PluginInErrorActivity.class, intent).setup().get();
        remove.findViewById(R.id.positive_button).performClick();
        assertTrue(remove.isFinishing());
        assertFalse(HomeRegistries.isStored(dataset));
    }
}
