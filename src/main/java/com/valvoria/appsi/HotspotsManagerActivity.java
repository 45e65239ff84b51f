/*
 * Lists hotspots so they can be added, renamed, deleted and configured. Two tasks load dataset
 * records and plugin configurations independently. Each result is copied in, and the entry list is
 * rebuilt once both lists are non-empty. Hotspots are reloaded on every resume and reach the
 * adapter through updateAdapter. The selection lives in selectedPosition, which editSelected and
 * deleteSelected read, and in actionMode, which the item handlers, clearSelection and the static
 * setActionMode set or reset. New hotspots are inserted through the database and sent to the
 * positions screen for placement. Renames and deletes go through the content resolver.
 */
package com.valvoria.appsi;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valvoria.appsi.plugins.PluginScanner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.HotspotsActionModeCallback;
import unnamed.AppsiDatabase;
import unnamed.AppsiIntents;
import unnamed.DatasetRecord;
import unnamed.DependencyMonitor;
import unnamed.Hotspot;
import unnamed.HotspotsAdapter;
import unnamed.HotspotsUris;
import unnamed.ItemListAdapter;
import unnamed.ListItem;
import unnamed.LoadDatasetRecordsTask;
import unnamed.LoadHotspotsTask;
import unnamed.LoadPluginConfigsTask;
import unnamed.NameEditorDialog;
import unnamed.SectionLookup;

public class HotspotsManagerActivity extends SherlockFragmentActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    HotspotsAdapter adapter;
    private ListView listView;
    private ActionMode actionMode;

    /**
     * -1 means no row is selected; the constructor and clearSelection set it.
     */
    private int selectedPosition;
    private List<DatasetRecord> datasetRecords;
    private List<PluginScanner.AppsiConfiguration> configurations;
    private List<ListItem> entries;
    /**
     * Filled only by rebuildEntries, after both the dataset records and the configurations have
     * loaded.
     */
    public ItemListAdapter entriesAdapter;

    public HotspotsManagerActivity() {
        selectedPosition = -1;
        datasetRecords = new ArrayList<DatasetRecord>();
        configurations = new ArrayList<PluginScanner.AppsiConfiguration>();
        entries = new ArrayList<ListItem>();
        entriesAdapter = new ItemListAdapter();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);


        adapter = new HotspotsAdapter(this);
        listView = new ListView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 16dp of horizontal padding converted to pixels; at density 2.0 that is 32 pixels on each
        // side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        listView.setPadding(padding, 0, padding, 0);
        setContentView(listView, lp);
        listView.setAdapter(adapter);
        // Single choice mode keeps at most one row checked, matching the single selectedPosition.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        listView.setDivider(null);

        loadData();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Each result goes through setDatasetRecords or setConfigurations, and both rebuild the
     * entries. rebuildEntries waits until both lists are non-empty, so either load may finish
     * first.
     */
    private void loadData() {
        WeakReference<HotspotsManagerActivity> ref = new WeakReference<HotspotsManagerActivity>(this);
        new LoadDatasetRecordsTask(this, ref).executeTask();

        new LoadPluginConfigsTask(this, ref).executeTask();

    }

    /**
     * A null list is ignored and the previous configurations are kept, in the same way as
     * setDatasetRecords.
     */
    public void setConfigurations(List<PluginScanner.AppsiConfiguration> appsiConfigurations) {
        if (appsiConfigurations != null) {
            configurations.clear();
            configurations.addAll(appsiConfigurations);
            rebuildEntries();
        }
    }

    /**
     * A null list is ignored and the previous dataset records are kept.
     */
    public void setDatasetRecords(List<DatasetRecord> data) {
        if (data != null) {
            datasetRecords.clear();
            datasetRecords.addAll(data);
            rebuildEntries();
        }
    }

    /**
     * The entries are the home screen item followed by one item per enabled dataset of each
     * configuration, in configuration order. If either list is empty, entries stay empty and the
     * adapter is not updated.
     */
    private void rebuildEntries() {
        entries.clear();
        if (datasetRecords.isEmpty() || configurations.isEmpty()) return;

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_home);
        String name = getString(R.string.home_screen_name, icon);
        entries.add(new ListItem(name, icon, DependencyMonitor.BASE_URI));

        // URIs of the loaded dataset records; a dataset whose URI is not in this set is skipped
        // below, and the hash set makes each lookup constant time.
        Set<Uri> existing = new HashSet<Uri>();
        int len = datasetRecords.size();
        for (int i = 0; i < len; i++) {
            DatasetRecord datasetRecord = datasetRecords.get(i);
            existing.add(datasetRecord.uri);
        }

        int appsiLength = configurations.size();
        for (int j = 0; j < appsiLength; j++) {
            PluginScanner.AppsiConfiguration configuration = configurations.get(j);
            List<PluginScanner.Dataset> datasets = configuration.getDatasets();
            int datasetsCount = datasets.size();
            for (int k = 0; k < datasetsCount; k++) {
                PluginScanner.Dataset dataset = datasets.get(k);
                // only the enabled datasets are offered
                if (!existing.contains(dataset.getUri())) continue;
                Bitmap datasetIcon = dataset.getIcon();
                // A dataset without its own icon shows its configuration's icon.
                if (datasetIcon == null) {
                    datasetIcon = configuration.getIcon();
                }
                ListItem item = new ListItem(dataset.getName(), datasetIcon, dataset.getUri());
                entries.add(item);
            }
        }

        entriesAdapter.setItems(entries);
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hotspots are reloaded on every resume, not only at creation, so the list reflects the
        // database each time the activity returns to the foreground.
        refreshHotspots();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without an action mode a tap edits: the row is unchecked again so single choice mode
        // leaves no highlight, and the name editor opens.
        if (actionMode == null) {
            getListView().setItemChecked(position, false);
            editHotspot(position);
        } else {
            // In action mode, tapping another row moves the check there and flashes that hotspot;
            // tapping the selected row again clears the selection and finishes the action mode.
            if (selectedPosition != position) {
                getListView().setItemChecked(selectedPosition, false);
                flashHotspot(adapter.getHotspot(position));
                selectedPosition = position;
                getListView().setItemChecked(position, true);
                if (actionMode == null) {
                    actionMode = startActionMode(new HotspotsActionModeCallback(this));
                }
            } else {
                getListView().setItemChecked(selectedPosition, false);
                selectedPosition = -1;
                getListView().clearChoices();
                actionMode.finish();
                actionMode = null;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean handled = false;
        // A long press only starts a selection when no action mode is running; otherwise it
        // returns false and leaves the event unconsumed.
        if (actionMode == null) {
            selectedPosition = position;
            getListView().setItemChecked(position, true);
            if (actionMode == null) {
                actionMode = startActionMode(new HotspotsActionModeCallback(this));
            }
            handled = true;
        }
        return handled;
    }

    private void flashHotspot(Hotspot hotspot) {
        AppsiIntents.flashHotspot(this, hotspot.id);
    }

    private void refreshHotspots() {
        new LoadHotspotsTask(this).executeTask();
    }

    /**
     * Static, taking the activity as an argument; it stores the given mode and returns it
     * unchanged.
     */
    public static ActionMode setActionMode(HotspotsManagerActivity hotspotsManagerActivity, ActionMode actionMode) {
        hotspotsManagerActivity.actionMode = actionMode;
        return actionMode;
    }

    public void updateAdapter(List<Hotspot> data) {
        adapter.setHotspots(data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.hotspots_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.menu_add:
                showNameEditor();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Unchecks the selected row only when there is one, then clears all choices and drops the
     * action mode reference without finishing it.
     */
    public void clearSelection() {
        if (selectedPosition != -1) {
            getListView().setItemChecked(selectedPosition, false);
            selectedPosition = -1;
        }
        getListView().clearChoices();
        actionMode = null;
    }

    void showNameEditor() {
        // The suggested name counts the hotspots already listed: with 3 in the adapter it proposes
        // "Hotspot #4".
        NameEditorDialog dialog = NameEditorDialog.newAddInstance("Hotspot #" + (adapter.getCount() + 1));
        dialog.show(getSupportFragmentManager(), "name_editor");
    }

    void editHotspot(int position) {
        Hotspot h = adapter.getHotspot(position);
        PluginScanner.Dataset dataset = h.getDataset(this);
        String name = h.name;
        // Name fallback: the stored name first, then the dataset's name, then the home screen name
        // when the hotspot has no dataset.
        if (name == null) {
            if (dataset == null) {
                name = getString(R.string.home_screen_name);
            } else {
                name = dataset.getName();
            }
        }

        NameEditorDialog dialog = NameEditorDialog.newEditInstance(h.id, name, h.alwaysOpenLast, h.datasetUri);
        dialog.show(getSupportFragmentManager(), "name_editor");
    }

    public void createHotspot(String name, Uri datasetUri, boolean alwaysOpenLast) {
        ContentValues contentValues = new ContentValues();
        //first make it needs configuration
        contentValues.put("needsConfiguration", 1);
        // A new hotspot starts at height 0.25 at the top of the left edge; 0.25 is also the height
        // the positions screen falls back to for heights below 0.1.
        contentValues.put("pluginHeight", 0.25f);
        contentValues.put("pluginYposition", 0f);
        contentValues.put("left", 1);

        contentValues.put("name", name);
        contentValues.put("alwaysOpenLast", alwaysOpenLast ? 1 : 0);
        // datasetUri is dereferenced here, so it must not be null; updateHotspot instead writes
        // null for a missing URI.
        contentValues.put("datasetUri", datasetUri.toString());

        Intent intent = new Intent(this, HotspotPositionsActivity.class);
        AppsiDatabase db = AppsiDatabase.getInstance();
        // The new row's id goes into the highlight extras, so the positions screen highlights this
        // hotspot for placement.
        long id = db.insertHotspot(this, contentValues);
        intent.putExtra("com.valvoria.appsi.hotspot.EXTRA_HIGHLIGHT_REQ", true);
        intent.putExtra("com.valvoria.appsi.hotspot.EXTRA_HIGHLIGHT_ID", id);
        startActivity(intent);
    }

    public void updateHotspot(long id, String name, Uri datasetUri, boolean alwaysOpenLast) {
        // The in-memory copy is updated first. Only the hotspot with a matching id is changed and
        // has its configuration reset, and its cached name, icon and subtitle entries are removed
        // before the list is redrawn.
        int len = adapter.hotspots.size();
        for (int i = 0; i < len; i++) {
            Hotspot item = adapter.hotspots.get(i);
            if (item.id != id) {
                continue;
            }
            item.name = name;
            item.datasetUri = datasetUri;
            item.alwaysOpenLast = alwaysOpenLast;

            item.resetConfiguration();

            adapter.names.remove(id);
            adapter.icons.remove(id);
            adapter.subtitles.remove(id);

            adapter.notifyDataSetChanged();

            break;
        }
        // The database update runs even when no hotspot with that id is in the adapter, and it
        // writes only the name, alwaysOpenLast and the dataset URI.
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("alwaysOpenLast", alwaysOpenLast ? 1 : 0);
        contentValues.put("datasetUri", datasetUri == null ? null : datasetUri.toString());
        ContentResolver cr = getContentResolver();
        cr.update(HotspotsUris.HOTSPOTS_URI, contentValues, "_id=?", new String[]{"" + id});
    }

    public void editSelected() {
        // selectedPosition must point at a valid row here; it is -1 after clearSelection.
        Hotspot hotspot = adapter.getHotspot(selectedPosition);
        openGestureSettings(hotspot);
    }

    public void openGestureSettings(Hotspot hotspot) {
        Intent intent = new Intent(this, PluginGesturePreferencesActivity.class);
        intent.putExtra("id", hotspot.id);
        intent.putExtra("enable", hotspot.enabled);
        // Action codes are turned into action names for the gesture settings screen.
        intent.putExtra("up", AppsiDatabase.actionNameForCode(hotspot.upAction));
        intent.putExtra("down", AppsiDatabase.actionNameForCode(hotspot.downAction));
        intent.putExtra("center", AppsiDatabase.actionNameForCode(hotspot.centerAction));

        PluginScanner.Dataset dataset = hotspot.getDataset(this);
        // A null section lookup means the dataset has no favorites or recent section, and the
        // gesture screen is told so through hasFavorite and hasRecent.
        boolean favoritesActive = SectionLookup.favoritesSection(dataset) != null;
        boolean recentActive = SectionLookup.recentSection(dataset) != null;
        intent.putExtra("hasRecent", recentActive);
        intent.putExtra("hasFavorite", favoritesActive);

        startActivity(intent);
    }

    public void deleteSelected() {
        // At least one hotspot must remain: with fewer than two listed, the delete is refused with
        // a toast.
        if (adapter.getCount() < 2) {
            Toast.makeText(this, getString(R.string.cant_delete_last_hotspot), Toast.LENGTH_SHORT).show();
            return;
        }
        Hotspot hotspot = adapter.getHotspot(selectedPosition);
        long id = hotspot.id;
        ContentResolver cr = getContentResolver();
        int deleted = cr.delete(HotspotsUris.HOTSPOTS_URI, "_id=?", new String[]{"" + id});
        // The adapter and the action mode change only when the provider reports at least one
        // deleted row.
        if (deleted > 0) {
            adapter.removeHotspot(hotspot);
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }
}
