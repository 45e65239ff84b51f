/*
 * Lets the user place hotspots on screen. On create it shows an indeterminate progress dialog and
 * starts an asynchronous load. onHotspotsLoaded then dismisses the dialog, corrects height and y
 * position, gives each hotspot a repeating color and passes the list to the plugin view, or
 * navigates up when the list is empty. Pressing back commits the view's positions and turns each
 * hotspot into a row of content values with needsConfiguration cleared. It then shows the dialog
 * again and passes the rows to a save task. The highlight extras from the starting intent tell the
 * view which hotspot to highlight.
 */
package com.valvoria.appsi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.Hotspot;
import unnamed.LoadHotspotPositionsTask;
import unnamed.Refreshable;
import unnamed.SaveHotspotsTask;

public class HotspotPositionsActivity extends Activity implements Refreshable {
    PluginConfigurationView pluginView;
    long highlightId;
    boolean highlightRequested;
    Cling cling;
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotspot_layout_activity);
        pluginView = (PluginConfigurationView) findViewById(R.id.plugin_configuration_view);
        cling = (Cling) findViewById(R.id.cling_hotspot_details);
        pluginView.setPluginPopupShownListener(this);
        final Intent intent = getIntent();
        if (intent != null) {
            // -1 is the fallback id when the extra is absent, and highlightRequested defaults to
            // false, so nothing is highlighted unless the caller asks.
            highlightId = intent.getLongExtra("com.valvoria.appsi.hotspot.EXTRA_HIGHLIGHT_ID", -1);
            highlightRequested = intent.getBooleanExtra("com.valvoria.appsi.hotspot.EXTRA_HIGHLIGHT_REQ", false);
        }

        // This indeterminate dialog stays up until onHotspotsLoaded dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        loadHotspots();
    }

    private void loadHotspots() {
        WeakReference<HotspotPositionsActivity> ref = new WeakReference<HotspotPositionsActivity>(this);
        new LoadHotspotPositionsTask(this, ref).executeTask();
    }

    public void onHotspotsLoaded(List<Hotspot> hotspots) {
        progressDialog.dismiss();

        List<Hotspot> items = new ArrayList<Hotspot>();
        int len = hotspots.size();
        for (int i = 0; i < len; i++) {
            // Colors repeat every ten hotspots; the hotspot at index 12 gets colors[12 % 10],
            // which is colors[2].
            int color = colors[i % colors.length];
            Hotspot item = hotspots.get(i);
            // Heights below 0.1 are reset to the default 0.25, and negative y positions are
            // clamped to 0, before the view lays the hotspots out.
            if (item.height < 0.1f) item.height = 0.25f;
            if (item.yPosition < 0) item.yPosition = 0;
            item.color = color;
            items.add(item);
        }

        // With no hotspots there is nothing to position, so the activity navigates up and
        // finishes.
        if (items.isEmpty()) {
            goUp();
        } else {
            pluginView.setItems(items, highlightRequested, highlightId);
        }
    }

    public void goUp() {
        NavUtils.navigateUpFromSameTask(this);
        finish();
    }

    final int[] colors = new int[]{
            0xffaa66cc, 0xff33b5e5, 0xff99cc00, 0xffffbb33, 0xffff4444,
            0xff0099cc, 0xff9933cc, 0xff669900, 0xffff8800, 0xffcc0000
    };

    @Override
    public void onBackPressed() {
        PreferenceManager.getDefaultSharedPreferences(this);
        List<Hotspot> items = pluginView.commitPositions();

        int len = items.size();
        ContentValues[] out = new ContentValues[len];
        for (int i = 0; i < len; i++) {
            Hotspot item = items.get(i);
            ContentValues contentValues = new ContentValues();
            // Booleans are stored as 1 or 0, and needsConfiguration is written as 0 for every
            // hotspot saved from this screen.
            contentValues.put("_id", item.id);
            contentValues.put("left", item.left ? 1 : 0);
            contentValues.put("pluginYposition", item.yPosition);
            contentValues.put("pluginHeight", item.height);
            contentValues.put("needsConfiguration", 0);
            contentValues.put("customactionsenabled", item.enabled ? 1 : 0);
            contentValues.put("centeraction", item.centerAction);
            contentValues.put("downaction", item.downAction);
            contentValues.put("upaction", item.upAction);
            out[i] = contentValues;
        }

        // The dialog is created here only when it is null; normally the instance from onCreate is
        // shown again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
        // super.onBackPressed is not called, so the activity stays open while the save task runs.
        saveHotspots(out);
    }

    private void saveHotspots(ContentValues[] out) {
        new SaveHotspotsTask(this, this).executeTask(out);
    }


    @Override
    public void refresh() {
        // Called through the Refreshable listener that onCreate registers on the plugin view.
        cling.showIfNeeded();
    }
}
