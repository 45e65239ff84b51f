/*
 * Lets the user jump from the current editor to another editable screen. loadShortcuts starts a
 * background task that calls buildItems to make one home screen entry plus one entry for each
 * dataset that is both recorded in the database and has a favorites section. showChooser then
 * lists the entries in a dialog. A choice goes through onItemChosen, which asks before saving when
 * the host has unsaved changes. openEditor then starts the home or favorites editor and finishes
 * the host.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.valvoria.appsi.FavoritesEditorActivity;
import com.valvoria.appsi.HomeEditorActivity;
import com.valvoria.appsi.R;
import com.valvoria.appsi.plugins.PluginScanner;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class provides the shortcut picker
 */
public class ShortcutPicker {
    ShortcutHost host;

    public ShortcutPicker(ShortcutHost host) {
        this.host = host;
    }

    public void loadShortcuts() {
        WeakReference<ShortcutHost> ref = new WeakReference<ShortcutHost>(host);

        LoadShortcutChooserTask task = new LoadShortcutChooserTask(this, ref);
        task.execute();
    }

    final void buildItems(List<ListItem> items, List<DatasetRecord> datasetRecords, List<PluginScanner.AppsiConfiguration> configurations) {
        items.clear();
        // When either list is empty nothing is offered, not even the home screen entry, and items
        // stays cleared.
        if (datasetRecords.isEmpty()) return;
        if (configurations.isEmpty()) return;

        Context context = host.getContext();
        Bitmap homescreenIcon = BitmapFactory.decodeResource(host.getResources(), R.drawable.ic_menu_home);
        String mainScreenLabel = context.getString(R.string.home_screen_name, homescreenIcon);
        // The home screen entry is keyed by DependencyMonitor.BASE_URI, which openEditor checks to
        // pick the home editor.
        items.add(new ListItem(mainScreenLabel, homescreenIcon, DependencyMonitor.BASE_URI));

        // collect all uri's for the filter
        final Set<Uri> homePluginUris = new HashSet<Uri>();
        // A set of recorded URIs makes each dataset check a constant-time lookup instead of a scan
        // of the records.
        int sizeFilter = datasetRecords.size();
        for (int i = 0; i < sizeFilter; i++) {
            homePluginUris.add(datasetRecords.get(i).uri);
        }

        int size = configurations.size();
        for (int i = 0; i < size; i++) {
            PluginScanner.AppsiConfiguration config = configurations.get(i);

            List<PluginScanner.Dataset> datasets = config.getDatasets();
            int datasetSize = datasets.size();

            for (int j = 0; j < datasetSize; j++) {
                PluginScanner.Dataset dataset = datasets.get(j);

                // Datasets without a favorites section are skipped; the entry stores the section's
                // URI, not the dataset's.
                PluginScanner.Section section = SectionLookup.favoritesSection(dataset);
                if (section == null) continue;

                Uri uri = dataset.getUri();

                if (!homePluginUris.contains(uri)) continue;
                Bitmap bitmap = dataset.getIcon();
                // Falls back to the configuration's icon when the dataset has none.
                if (bitmap == null) {
                    bitmap = config.getIcon();
                }
                items.add(new ListItem(dataset.getTitle(), bitmap, section.getUri()));
            }
        }
    }

    void showChooser(List<ListItem> items) {
        ItemListAdapter adapter = new ItemListAdapter();
        adapter.setItems(items);

        AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
        // The click listener gets the same list the adapter shows, so a row index maps straight to
        // its item.
        builder.setAdapter(adapter, new ChooserClickListener(this, items));
        builder.show();
    }

    void onItemChosen(ListItem item) {
        Context context = host.getContext();
        if (host.hasUnsavedChanges()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(R.string.navigate_and_save_favorites_now);
            builder.setPositiveButton(android.R.string.yes, new ConfirmClickListener(this, item));
            // No only closes the prompt and leaves the user on the current screen.
            builder.setNegativeButton(android.R.string.no, null);
            builder.show();

        } else {
            openEditor(item);
        }

    }

    void openEditor(ListItem item) {

        Context context = host.getContext();

        if (item.uri.equals(DependencyMonitor.BASE_URI)) {
            Intent intent = new Intent(context, HomeEditorActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, FavoritesEditorActivity.class);
            intent.setData(item.uri);
            context.startActivity(intent);
        }
        // The host finishes after the editor starts, so the new screen replaces it.
        host.finish();
    }


}
