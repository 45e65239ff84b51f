/*
 * Supplies the entries of a home screen. populatePlugins registers six plugin ids, each with a
 * display type, a title and an icon, and populateFieldValues later fills the fields of one entry
 * by its id. Each fill method builds the Intent its entry should launch and hands it to
 * populateItem with a title, an icon and a number. populateItem wraps the Intent in a
 * PendingIntent and writes all of it into the FieldValuesBuilder, so ids 1, 3, 4, 5 and 7 must
 * match in both methods to show content.
 */
package com.valvoria.appsi.home.service;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.valvoria.appsi.R;

import unnamed.FieldValuesBuilder;
import unnamed.HomePluginCollector;
import unnamed.PluginHomeService;

public class HomeServiceProvider extends PluginHomeService {
    @Override
    protected void populateFieldValues(FieldValuesBuilder fieldValues, int fieldId, int instanceId) {
        // instanceId is not consulted. An id with no case, such as 6, leaves fieldValues
        // untouched.
        switch (fieldId) {
            // Each case id matches an id registered in populatePlugins, so adding an entry needs a
            // change in both places.
            case 1:
                fillDownloads(fieldValues);
                break;
            case 3:
                fillMusic(fieldValues);
                break;
            case 4:
                fillCamera(fieldValues);
                break;
            case 5:
                fillVideoCamera(fieldValues);
                break;
            case 7:
                fillPluginsDownload(fieldValues);
        }
    }

    private void fillDownloads(FieldValuesBuilder fieldValues) {
        // The amount 12 reaches the builder as the text "12"; the Intent opens the system
        // downloads screen.
        populateItem(fieldValues, R.string.plugin_downloads, R.drawable.ic_plugin_downloads, 12,
                new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
    }

    private void fillCamera(FieldValuesBuilder fieldValues) {
        populateItem(fieldValues, R.string.plugin_camera, R.drawable.ic_plugin_camera, 67,
                new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    private void fillVideoCamera(FieldValuesBuilder fieldValues) {
        populateItem(fieldValues, R.string.plugin_video_camera, R.drawable.ic_plugin_video_recorder,
                67, new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA));
    }

    private void fillMusic(FieldValuesBuilder fieldValues) {
        populateItem(fieldValues, R.string.plugin_music, R.drawable.ic_plugin_music, 32,
                new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER));
    }

    private void fillPluginsDownload(FieldValuesBuilder fieldValues) {
        // Amount 0 is still passed on and shows as "0"; the market: URI asks a store app to open
        // the listing for the given package.
        populateItem(fieldValues, R.string.plugin_home_plugins_download, R.drawable.ic_cab_plugins,
                0, new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=com.valvoria.appsihomeplugins")));
    }

    private void populateItem(FieldValuesBuilder fieldValues, int titleId, int iconId, int amount,
                              Intent intent) {
        // Every item uses request code 0, but the five Intents differ in action or data, so the
        // system keeps a separate PendingIntent for each; FLAG_UPDATE_CURRENT keeps an existing
        // matching one and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        fieldValues.text(getString(titleId))
                .amount(String.valueOf(amount))
                .intent(pendingIntent)
                .leftImageResId(iconId);

    }

    /**
     * Each plugin is registered with an id and a display type: 3001 (the welcome card) for id 6, 0
     * for the rest.
     */
    @Override
    protected void populatePlugins(HomePluginCollector pluginCollector) {
        pluginCollector.addPlugin(
                6,
                3001,
                R.string.plugin_welcome_title, R.drawable.ic_plugin_welcome, null);
        pluginCollector.addPlugin(
                7,
                0,
                R.string.plugin_home_plugins_download, R.drawable.ic_cab_plugins, null);
        pluginCollector.addPlugin(
                1, 0,
                R.string.plugin_downloads, R.drawable.ic_plugin_downloads, null);
        pluginCollector.addPlugin(
                3,
                0,
                R.string.plugin_music, R.drawable.ic_plugin_music, null);
        pluginCollector.addPlugin(
                4,
                0,
                R.string.plugin_camera, R.drawable.ic_plugin_camera, null);
        pluginCollector.addPlugin(
                5,
                0,
                R.string.plugin_video_camera, R.drawable.ic_plugin_video_recorder, null);

    }
}
