/*
 * Shows the sidebar plugins the user can turn on or off, and saves the changes on exit. onCreate
 * starts an asynchronous PluginListLoader, which gets a weak reference to the activity, and shows
 * an indeterminate progress dialog. showPlugins then receives the enabled dataset records, builds
 * one row per dataset of each installed configuration, and puts store rows for missing plugins in
 * front. An outdated-plugin receiver, registered in onCreate and unregistered in onDestroy, fills
 * outdatedPackages and flags rows. Back or home runs saveAndExit, which syncs toggled rows through
 * AppsiDatabase and finishes once onComplete has counted pendingCount down.
 */
package com.valvoria.appsi;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.valvoria.appsi.plugins.PluginScanner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppsiDatabase;
import unnamed.DatasetCallback;
import unnamed.DatasetRecord;
import unnamed.DatasetPluginItem;
import unnamed.HelpClickListener;
import unnamed.PluginConfigUris;
import unnamed.PluginItem;
import unnamed.PluginManagerAdapter;
import unnamed.PluginListLoader;
import unnamed.PluginManagerPromoListener;
import unnamed.PluginManagerReceiver;
import unnamed.ResourcePluginItem;

public class PluginManagerActivity extends SherlockActivity implements
        AdapterView.OnItemClickListener, DatasetCallback{
    /**
     * Dataset records handed over by the loader. They are null until showPlugins runs, and they
     * decide which dataset rows start out enabled.
     */
    List<DatasetRecord> plugins;
    ListView listView;
    PluginManagerAdapter adapter;

    /**
     * Sync callbacks still expected. saveAndExit sets it to 2 and onComplete counts it down.
     */
    private int pendingCount;
    private ProgressDialog progressDialog;
    private BroadcastReceiver outdatedReceiver = new PluginManagerReceiver(this);
    /**
     * Packages reported outdated so far. The set lives as long as the activity, so rows that
     * showPlugins builds later still get the update flag, even when the broadcast arrived before
     * the list was loaded.
     */
    private Set<String> outdatedPackages = new HashSet<String>();
    View helpView;

    public void handlePluginOutdated(Context context, Intent intent) {
        // Other actions are ignored. The help view is shown on every outdated report, whether or
        // not a row matched.
        if ("com.valvoria.appsi.APPSI_PLUGIN_OUTDATED".equals(intent.getAction())) {
            String packageName = intent.getStringExtra("com.valvoria.appsi.EXTRA_APPSI_PLUGIN_PACKAGE");
            markPluginOutdated(packageName);
            showHelpView();
        }
    }

    private void showHelpView() {
        helpView.setVisibility(View.VISIBLE);
    }

    private void markPluginOutdated(String packageName) {
        outdatedPackages.add(packageName);
        // Before showPlugins has built the adapter there are no rows to flag, so only the set
        // holds the report. Each matching row triggers its own notifyDataSetChanged.
        if (adapter != null) {
            int count = adapter.items.size();
            for (int i = 0; i < count; i++) {
                PluginItem item = adapter.items.get(i);
                // Only featured store rows carry the update flag. A row matches when its name
                // equals the reported package.
                if (item instanceof ResourcePluginItem &&
                        item.getName().equals(packageName)) {
                    ((ResourcePluginItem) item).updateAvailable = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_plugins_view);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        helpView = findViewById(R.id.plugins_help);
        helpView.setOnClickListener(new HelpClickListener(this));
        // The loader runs asynchronously, so the dialog shown below stays up until showPlugins
        // hides it.
        loadPlugins();

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Registered here and unregistered in onDestroy, so reports are received for the whole
        // life of the activity.
        IntentFilter filter = new IntentFilter("com.valvoria.appsi.APPSI_PLUGIN_OUTDATED");
        registerReceiver(outdatedReceiver, filter);

        findViewById(R.id.pack_promotions).setOnClickListener(
                new PluginManagerPromoListener(this));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.plugins_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Home (up) saves the same way back does. Any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                saveAndExit();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Linear search of the loaded records by uri equality; returns null when none matches. plugins
     * must already be set, which showPlugins does before it calls this.
     */
    DatasetRecord findPluginByUri(Uri uri) {
        int count = plugins.size();
        for (int i=0; i<count; i++) {
            DatasetRecord plugin = plugins.get(i);
            if (uri.equals(plugin.uri)) {
                return plugin;
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PluginItem item = (PluginItem) adapter.getItem(position);
        // Only featured items react to a click. They are cast to ResourcePluginItem, whose
        // marketUri is parsed as the uri opened with ACTION_VIEW.
        if (item.isFeatured()) {
            ResourcePluginItem featured = (ResourcePluginItem) item;
            Uri uri = Uri.parse(featured.marketUri);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private void loadPlugins() {
        new PluginListLoader(this).execute(new WeakReference[]{new WeakReference<PluginManagerActivity>(this)});
    }

    public void showPlugins(List<DatasetRecord> plugins) {
        // The dialog is hidden, not dismissed, so saveAndExit can show the same dialog again
        // during the sync.
        progressDialog.hide();
        this.plugins = plugins;
        PluginScanner scanner = PluginScanner.getInstance();

        List<PluginScanner.AppsiConfiguration> configurations = scanner.loadConfigurations(this);

        final List<PluginItem> items = new ArrayList<PluginItem>();
        final List<String> packages = new ArrayList<String>();

        // Each installed configuration adds its package name and one row per dataset. A dataset
        // row starts enabled when its uri is among the loaded records.
        for (PluginScanner.AppsiConfiguration configuration : configurations) {
            List<PluginScanner.Dataset> datasets = configuration.getDatasets();
            int datasetCount = datasets.size();
            packages.add(configuration.getName());

            for (int j=0; j<datasetCount; j++) {
                PluginScanner.Dataset dataset = datasets.get(j);
                boolean enabled = findPluginByUri(dataset.getUri()) != null;
                items.add(new DatasetPluginItem(dataset, configuration, enabled));
            }
        }

        // offer the featured plugins that are not installed; some of them are
        // left out when the powerpack is present
        final boolean hasPowerPack = packages.contains("com.valvoria.appsipowerpack");
        if(!packages.contains("com.valvoria.appsisettings") && !hasPowerPack) {
            // update is true when the package is already in outdatedPackages at build time.
            // Reports that arrive later are applied by markPluginOutdated.
            boolean update = outdatedPackages.contains("com.valvoria.appsisettings");
            ResourcePluginItem item = new ResourcePluginItem(this,
                    R.string.featured_appsi_settings_name,
                    R.string.featured_appsi_settings_description,
                    R.string.featured_appsi_settings_uri,
                    update,
                    "com.valvoria.appsisettings"
            );
            // Each featured row is inserted at index 0, so these rows end up above all dataset
            // rows, in reverse of the order they are built here. With nothing installed and no
            // outdated reports, the list starts apps, calls, calendar, contacts, sms, settings.
            items.add(0, item);
        }
        if(!packages.contains("com.valvoria.appsisms")) {
            boolean update = outdatedPackages.contains("com.valvoria.appsisms");
            ResourcePluginItem item = new ResourcePluginItem(this,
                    R.string.featured_appsi_sms_name,
                    R.string.featured_appsi_sms_description,
                    R.string.featured_appsi_sms_uri,
                    update,
                    "com.valvoria.appsisms"
            );
            items.add(0, item);
        }
        if(!packages.contains("com.valvoria.appsicontacts")) {
            boolean update = outdatedPackages.contains("com.valvoria.appsicontacts");
            ResourcePluginItem item = new ResourcePluginItem(this,
                    R.string.featured_appsi_contacts_name,
                    R.string.featured_appsi_contacts_description,
                    R.string.featured_appsi_contacts_uri,
                    update,
                    "com.valvoria.appsicontacts"
            );
            items.add(0, item);
        }
        if(!packages.contains("com.valvoria.appsicalendar") && !hasPowerPack) {
            boolean update = outdatedPackages.contains("com.valvoria.appsicalendar");
            ResourcePluginItem item = new ResourcePluginItem(this,
                    R.string.featured_appsi_agenda_name,
                    R.string.featured_appsi_agenda_description,
                    R.string.featured_appsi_agenda_uri,
                    update,
                    "com.valvoria.appsicalendar"
            );
            items.add(0, item);
        }
        if(!packages.contains("com.valvoria.appsicalls")) {
            boolean update = outdatedPackages.contains("com.valvoria.appsicalls");
            ResourcePluginItem item = new ResourcePluginItem(this,
                    R.string.featured_appsi_calls_name,
                    R.string.featured_appsi_calls_description,
                    R.string.featured_appsi_calls_uri,
                    update,
                    "com.valvoria.appsicalls"
            );
            items.add(0, item);
        }
        if(!packages.contains("com.valvoria.appsiapps") && !hasPowerPack) {
            boolean update = outdatedPackages.contains("com.valvoria.appsiapps");
            ResourcePluginItem item = new ResourcePluginItem(this,
                    R.string.featured_appsi_apps_name,
                    R.string.featured_appsi_apps_description,
                    R.string.featured_appsi_apps_uri,
                    update,
                    "com.valvoria.appsiapps"
            );
            items.add(0, item);
        }
        if(!packages.contains("com.valvoria.appsipowerpack")) {
            // the powerpack is only offered when it was reported as outdated
            boolean update = outdatedPackages.contains("com.valvoria.appsipowerpack");

            if (update) {
                ResourcePluginItem item = new ResourcePluginItem(this,
                        R.string.featured_appsi_powerpack_name,
                        R.string.featured_appsi_settings_description,
                        R.string.featured_appsi_powerpack_uri,
                        update,
                        "com.valvoria.appsipowerpack"
                );
                items.add(0, item);
            }
        }

        // A new adapter replaces any earlier one. Its toggle lists are what saveAndExit reads.
        adapter = new PluginManagerAdapter(items);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate. dismiss, unlike hide, releases the dialog
        // window.
        unregisterReceiver(outdatedReceiver);
        progressDialog.dismiss();
        super.onDestroy();
    }

    private void saveAndExit() {
        // Before showPlugins has run there is no list, so nothing can have been toggled.
        if (adapter == null) {
            finish();
            return;
        }
        List<PluginItem> toActivate = adapter.getToEnable();
        List<PluginItem> toDeactivate = adapter.getToDisable();

        // With no toggles there is nothing to write, so the activity finishes at once without
        // syncing.
        if (toActivate.isEmpty() && toDeactivate.isEmpty()) {
            finish();
        } else {
            progressDialog.show();
            // finish happens only after onComplete has been called twice, so this count
            // has to match the number of callbacks the sync delivers.
            pendingCount = 2;
            // The activity passes itself as the callback, so each completion the sync reports
            // reaches onComplete.
            AppsiDatabase.getInstance().syncDatasets(this, toActivate, toDeactivate, this);
        }
    }

    @Override
    public void onComplete() {
        // Only the call that brings the count to zero finishes the activity. Observers of the
        // config uri are notified before finish so they can see the change.
        pendingCount--;
        if (pendingCount == 0) {
            progressDialog.hide();
            getContentResolver().notifyChange(PluginConfigUris.CONFIG_URI, null);
            finish();
        }
    }
}
