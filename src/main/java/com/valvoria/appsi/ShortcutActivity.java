/*
 * Lets the user pick a sidebar target and returns a launcher shortcut for it. onCreate builds the
 * screen only when started with ACTION_CREATE_SHORTCUT. setupViews loads the plugin configurations
 * and the stored dataset records, and populateItems merges them into the spinner's adapter, with
 * the home screen entry always first. The done button calls onClick, which reads the checkbox,
 * name and selected item. finishWithShortcut then hands the shortcut intent back to the caller and
 * closes.
 */
package com.valvoria.appsi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.valvoria.appsi.plugins.PluginScanner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ActionBarHelper;
import unnamed.AppsiDatabase;
import unnamed.DatasetRecord;
import unnamed.DependencyMonitor;
import unnamed.ItemListAdapter;
import unnamed.ListItem;

/**
 * Shortcut picker whose views exist only after setupViews has run.
 */
public class ShortcutActivity extends SherlockActivity implements View.OnClickListener {

    /**
     * Backs the spinner; its contents are replaced wholesale by populateItems through setItems.
     */
    ItemListAdapter adapter = new ItemListAdapter();
    EditText nameEdit;
    CheckBox checkBox;
    Spinner spinner;

    /**
     * Reused list of spinner entries; cleared at the start of each populateItems call so entries
     * never accumulate.
     */
    private List<ListItem> items = new ArrayList<ListItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent != null ? intent.getAction() : null;
        // Any other action, or a null intent, leaves the activity with no layout or done button,
        // so onClick never runs with null views.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            setupViews();
            ActionBarHelper.setupDoneButton(this, this);
        }
    }

    private void setupViews() {
        setContentView(R.layout.shortcut_creator);
        nameEdit = (EditText) findViewById(R.id.editText);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        spinner = (Spinner) findViewById(R.id.spinner);
        PluginScanner scanner = PluginScanner.getInstance();

        List<PluginScanner.AppsiConfiguration> configurations =
            scanner.loadConfigurations(this);

        AppsiDatabase.getInstance();
        List<DatasetRecord> datasets = AppsiDatabase.queryDatasets(this);
        populateItems(datasets, configurations);
        spinner.setAdapter(adapter);
    }

    /**
     * Example: records hold URIs A and B, and one configuration offers datasets A and C. The
     * spinner shows home, then A, because C has no record. Entries follow configuration order,
     * then dataset order within each configuration, and a URI offered by two configurations
     * appears twice.
     */
    private void populateItems(List<DatasetRecord> records,
                               List<PluginScanner.AppsiConfiguration> configurations) {
        items.clear();
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_home);
        String name = getString(R.string.home_screen_name, icon);
        // DependencyMonitor.BASE_URI is the URI a shortcut to the home screen carries.
        ListItem item = new ListItem(name, icon, DependencyMonitor.BASE_URI);
        items.add(item);
        // If either list is empty the home screen entry is the only one.
        if (records.isEmpty() || configurations.isEmpty()) {
            adapter.setItems(items);
            return;
        }

        // uris of the datasets known to the database
        Set<Uri> uris = new HashSet<Uri>();
        for (int i = 0, recordsSize = records.size(); i < recordsSize; i++) {
            DatasetRecord r = records.get(i);
            uris.add(r.uri);
        }

        for (int i = 0, configurationsSize = configurations.size(); i < configurationsSize; i++) {
            PluginScanner.AppsiConfiguration c = configurations.get(i);
            List<PluginScanner.Dataset> datasets = c.getDatasets();
            for (int j = 0, datasetsSize = datasets.size(); j < datasetsSize; j++) {
                PluginScanner.Dataset dataset = datasets.get(j);

                if (uris.contains(dataset.getUri())) {
                    Bitmap bmp = dataset.getIcon();
                    // A dataset without its own icon borrows the icon of the configuration that
                    // provides it.
                    if (bmp == null) {
                        bmp = c.getIcon();
                    }
                    item = new ListItem(dataset.getTitle(), bmp, dataset.getUri());
                    items.add(item);
                }
            }
        }

        adapter.setItems(items);
    }

    /**
     * The two extra keys are plain strings, so whatever reads the shortcut intent must use the
     * same strings. The dataset goes as a String, which a launcher keeps when it stores the intent.
     */
    public void finishWithShortcut(boolean toggle, String title, Uri datasetUri) {
        Intent shortcutIntent = new Intent(this,
            com.valvoria.appsi.ShortcutActionActivity.class);
        // CLEAR_TOP makes relaunching the shortcut reuse an existing ShortcutActionActivity in the
        // task rather than stacking another on top.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.putExtra("com.valvoria.appsi.ShortcutActivity.EXTRA_ACTION_TO_PERFORM", toggle);
        // datasetUri must be non-null here, since toString is called on it.
        shortcutIntent.putExtra("com.valvoria.appsi.ShortcutActivity.EXTRA_DATASET_URI", datasetUri.toString());
        // Then, set up the container intent (the response to the caller)
        Intent intent = new Intent();
        // The launcher stores this wrapper: the inner intent runs on tap, and the name and icon
        // label the shortcut.
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        // The icon is a resource reference, not a bitmap, so the launcher loads it from this
        // package itself and the result intent stays small.
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(
                this, R.drawable.appsi_logo2);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        // Now, return the result to the launcher
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        boolean shouldToggle = checkBox.isChecked();
        // String.valueOf turns a null text into the string "null" rather than failing.
        String name = String.valueOf(nameEdit.getText());
        ListItem item = (ListItem) spinner.getSelectedItem();
        // An empty name falls back to the title of the selected entry, so the shortcut always gets
        // a label.
        if (TextUtils.isEmpty(name)) {
            name = item.title;
        }
        finishWithShortcut(shouldToggle, name, item.uri);
    }
}
