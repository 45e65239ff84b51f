/*
 * Lets the user arrange the items of the home list. It shows them in a drag-sortable list, adds
 * plugins, Dashclock extensions, shortcuts and widgets from the options menu, and writes the whole
 * list back to the home content provider. A tap opens an options dialog for one editable item. A
 * long press starts an action mode whose selection is tracked in checkedItems alongside the list's
 * own checked rows. Adds and item edits set changed, and Back saves first only when it is set.
 * Static accessors expose private state and methods to other classes.
 */
package com.valvoria.appsi;

import android.app.AlertDialog;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.valvoria.appsisupport.DragListView;
import com.valvoria.appsisupport.internal.HomePlugin;

import java.util.List;
import java.util.Map;

import unnamed.ActionBarHelper;
import unnamed.DashclockConfirmClickListener;
import unnamed.DoneClickListener;
import unnamed.DragSortPluginAdapter;
import unnamed.EditorItem;
import unnamed.EditorItemsHelper;
import unnamed.ExtensionEntry;
import unnamed.ExtensionListAdapter;
import unnamed.ExtensionPickClickListener;
import unnamed.ExtensionScanner;
import unnamed.HomeContract;
import unnamed.HomeEditorActionModeCallback;
import unnamed.HomePluginRegistry;
import unnamed.PluginEntry;
import unnamed.PluginListAdapter;
import unnamed.HomeItemAdapter;
import unnamed.PluginPickClickListener;
import unnamed.ScrollToRowRunnable;
import unnamed.ShortcutHost;
import unnamed.ShortcutPicker;
import unnamed.WidgetOptionsDialog;
import unnamed.WidgetPickerActivity;

@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class HomeEditorActivity extends WidgetPickerActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ShortcutHost {

    /**
     * Created in onCreate with this activity passed for both arguments, and unregistered in
     * onDestroy.
     */
    EditorItemsHelper homeHelper;

    /**
     * Set true by adds, widget additions and item updates; onBackPressed saves before finishing
     * only while it is true.
     */
    public boolean changed = false;
    /**
     * Adapter positions selected during the action mode, kept in step by hand with the list's
     * checked rows; only true values are stored, so size() is the selection count.
     */
    public SparseBooleanArray checkedItems = new SparseBooleanArray();
    public DragListView listView;
    /**
     * -1 means nothing is pending. A widget add sets it to the new last index, and onResume then
     * posts a scroll to it 200 ms later.
     */
    public int scrollToPosition = -1;
    /**
     * Created on first use by addDashclockPlugin and reused for later scans.
     */
    ExtensionScanner extensionScanner;
    /**
     * True only while exactly one item is selected and it is editable; onItemClick then
     * invalidates the action mode so its menu is prepared again.
     */
    boolean invalidateOnChange;
    private HomeItemAdapter editorAdapter;
    private ActionMode actionMode;
    private ActionMode.Callback actionModeCallback;
    /**
     * Slides a view from one parent width to the right into place; slideOutAnimation below does
     * the reverse. Both get a 300 ms duration in onCreate.
     */
    private Animation slideInAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,
            1,
            Animation.RELATIVE_TO_PARENT,
            0,
            Animation.RELATIVE_TO_PARENT,
            0,
            Animation.RELATIVE_TO_PARENT,
            0);
    private Animation slideOutAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_PARENT,
            0,
            Animation.RELATIVE_TO_PARENT,
            1,
            Animation.RELATIVE_TO_PARENT,
            0,
            Animation.RELATIVE_TO_PARENT,
            0);

    /**
     * Static accessors reach private fields and methods from other classes; setActionMode returns
     * the mode it stored so a caller can assign and use it in one expression.
     */
    public static ActionMode getActionMode(HomeEditorActivity activity) {
        return activity.actionMode;
    }

    public static ActionMode setActionMode(HomeEditorActivity activity, ActionMode actionMode) {
        activity.actionMode = actionMode;
        return actionMode;
    }

    public static void addPlugin(HomeEditorActivity activity, HomePlugin entry) {
        activity.addPluginItem(entry);
    }

    public static void addDashclockExtension(HomeEditorActivity activity,
                                             ExtensionEntry entry) {
        activity.addDashclockItem(entry);
    }

    public static void saveItemsFromEditor(HomeEditorActivity activity, boolean finish) {
        activity.saveItems(finish);
    }

    public static HomeItemAdapter getAdapter(HomeEditorActivity activity) {
        return activity.editorAdapter;
    }

    /**
     * Returns an action mode callback.
     */
    ActionMode.Callback getActionModeCallback() {
        // Built once and reused, so every action mode started here shares one callback instance.
        if (actionModeCallback == null) {
            actionModeCallback = new HomeEditorActionModeCallback(this);
        }
        return actionModeCallback;
    }

    /**
     * Reads only the first key, so it expects at least one selection. With one item the answer is
     * that item's editability; with two or more it is false.
     */
    public boolean isSingleSelectionAllowed() {
        if (checkedItems.size() > 1) {
            return false;
        }

        int pos = checkedItems.keyAt(0);
        return editorAdapter.getPlugin(pos).isEditable();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A long press while the action mode is open is consumed without changing the selection.
        if (actionMode != null) return true;

        // Starts a fresh selection holding only the pressed row, then opens the action mode and
        // records whether the single-item menu applies.
        checkedItems.clear();
        checkedItems.put(position, true);
        actionMode = startActionMode(getActionModeCallback());
        invalidateOnChange = isSingleSelectionAllowed();

        // ListView ignores setItemChecked in CHOICE_MODE_NONE, so multiple choice has to be
        // switched on first.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemChecked(position, true);


        // Returning true consumes the press, so no item click follows it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (actionMode != null) {
            // A tap toggles selection; the list's checked row and checkedItems are updated
            // separately and have to agree.
            boolean isChecked = checkedItems.get(position, false);
            // reverse the check
            listView.setItemChecked(position, !isChecked);

            if (invalidateOnChange) {
                actionMode.invalidate();
            }

            // Example: long-press editable row 2 (flag true), then tap row 5; the add branch
            // invalidates and clears the flag. Tapping row 5 again leaves one key, so the flag is
            // recomputed from row 2, comes back true, and the menu is invalidated.
            if (isChecked) {
                checkedItems.delete(position);
                if (checkedItems.size() == 1) {
                    invalidateOnChange = isSingleSelectionAllowed();

                    if (invalidateOnChange) {
                        actionMode.invalidate();
                    }
                }
            } else {
                checkedItems.put(position, true);
                if (invalidateOnChange) {
                    actionMode.invalidate();

                }
                // Two or more selected items never allow the single-item menu.
                invalidateOnChange = false;
            }

            int numSelected = checkedItems.size();
            // Removing the last selection closes the action mode; otherwise the title shows the
            // count, e.g. "3".
            if (numSelected == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle(numSelected + "");
            }

        } else {
            // Outside the action mode a tap opens the options dialog, but only for editable items.
            EditorItem plugin = editorAdapter.getPlugin(position);
            if (!plugin.isEditable()) return;
            showWidgetEditor(position);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        // The window feature is requested before setContentView, as Android requires. The adapter
        // already exists here, so it can be set as both adapter and remove listener right after
        // the list is found.
        super.onCreate(savedState);
        editorAdapter = new DragSortPluginAdapter(this, this, R.layout.widget_listview_editor);
        homeHelper = new EditorItemsHelper(this, this);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.home_editor);

        listView = (DragListView) findViewById(R.id.favorites_list);
        listView.setDivider(null);
        listView.setAdapter(editorAdapter);
        // The same adapter receives row removals from the drag list.
        listView.setRemoveListener(editorAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        slideInAnimation.setDuration(300);
        slideOutAnimation.setDuration(300);

        registerForContextMenu(listView);

        ActionBarHelper.setupDoneButton(this, new DoneClickListener(this));

        // The requested window feature provides an indeterminate spinner; it starts hidden.
        setSupportProgressBarIndeterminateVisibility(false);
    }

    public void showPluginChooser(Map<PluginEntry, List<HomePlugin>> plugins) {
        // Single-choice dialog with no preselected row (-1); a pick goes to
        // PluginPickClickListener, which gets this activity and the adapter.
        PluginListAdapter adapter = new PluginListAdapter(plugins);
        AlertDialog.Builder builder;
        // The themed AlertDialog.Builder constructor exists only from API 11, so older devices use
        // the default one.
        if (LauncherApplication.HAS_SDK_11) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(R.string.home_add_plugin);
        builder.setSingleChoiceItems(adapter, -1,
                new PluginPickClickListener(this, adapter));
        AlertDialog dialog = builder.show();
        dialog.getListView().setDivider(null);
        // inset the list by 4dp on each side
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        dialog.getListView().setPadding(padding, 0, padding, 0);

    }

    /**
     * Shows a warning before going on. Yes hands the found extensions to
     * DashclockConfirmClickListener; No only closes the dialog.
     */
    void confirmDashclockInstall(List<ExtensionEntry> extensions) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.dashclock_extension_warning)
                .setPositiveButton(android.R.string.yes, new DashclockConfirmClickListener(this, extensions))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    public void showDashclockChooser(List<ExtensionEntry> extensions) {
        // Same dialog setup as showPluginChooser, listing Dashclock extensions with
        // ExtensionPickClickListener handling the pick.
        ExtensionListAdapter adapter = new ExtensionListAdapter(extensions);
        AlertDialog.Builder builder;
        if (LauncherApplication.HAS_SDK_11) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(R.string.home_add_dashclock_extension);
        builder.setSingleChoiceItems(adapter, -1,
                new ExtensionPickClickListener(this, adapter));
        AlertDialog dialog = builder.show();
        dialog.getListView().setDivider(null);
        // inset the list by 4dp on each side
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        dialog.getListView().setPadding(padding, 0, padding, 0);

    }

    private void addPluginItem(HomePlugin plugin) {
        // Builds and loads the editor item, appends it through the adapter and flags the list as
        // changed.
        EditorItem item = EditorItem.fromPlugin(plugin);
        EditorItem.load(this, item, 0);
        editorAdapter.addPlugin(item);
        changed = true;

    }

    private void addDashclockItem(ExtensionEntry entry) {
        // Same steps as addPluginItem, starting from a Dashclock extension entry.
        EditorItem item = EditorItem.fromEntry(entry);
        EditorItem.load(this, item, 0);
        editorAdapter.addPlugin(item);
        changed = true;
    }

    @Override
    public boolean hasUnsavedChanges() {
        return changed;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void saveChanges(boolean finish) {
        saveItems(finish);
    }

    public void replaceItems(List<EditorItem> items) {
        // Replaces the adapter's whole list; unlike the adds, it does not set changed.
        editorAdapter.setPlugins(items);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        // Handled ids return true; any other id is passed to the superclass.
        switch (id) {
            case R.id.menu_plugin_chooser:
                ShortcutPicker shortcutPicker = new ShortcutPicker(this);
                shortcutPicker.loadShortcuts();
                break;
            case R.id.menu_add_home_plugin:
                addHomePlugin();
                break;
            case R.id.menu_add_widget:
                pickWidget();
                break;
            case R.id.menu_add_dashclock_plugin:
                addDashclockPlugin();
                break;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
        return true;
    }

    private void addHomePlugin() {
        HomePluginRegistry registry = HomePluginRegistry.getInstance(this);
        Map<PluginEntry, List<HomePlugin>> homePlugins;
        // Plugins come grouped by package entry, the map shape showPluginChooser's adapter takes.
        homePlugins = registry.getPluginsByPackage();
        HomeEditorActivity.this.showPluginChooser(homePlugins);

    }

    private void addDashclockPlugin() {
        if (extensionScanner == null) {
            extensionScanner = new ExtensionScanner(this);
        }
        List<ExtensionEntry> extensions = extensionScanner.findExtensions();
        // An empty scan only shows a toast; otherwise the warning dialog comes before anything
        // else.
        if (extensions.size() == 0) {
            Toast.makeText(this, R.string.no_dashclock_extensions_found,
                    Toast.LENGTH_SHORT).show();
        } else {
            confirmDashclockInstall(extensions);
        }
    }

    @Override
    public void onBackPressed() {
        // The save path finishes the activity itself, even when the write fails.
        if (changed) {
            saveItems(true);
        } else {
            finish();
        }
    }

    public void updateItem(int index, int rowCount, boolean alwaysCollapsed) {
        // Indexes at or past the adapter's count are ignored and leave changed untouched. The
        // argument order flips when passed to EditorItem.update.
        if (index < editorAdapter.getCount()) {
            editorAdapter.getPlugin(index).update(alwaysCollapsed, rowCount);
            changed = true;
        }
    }

    private void saveItems(boolean finish) {
        // Writes every item in list order as one bulkInsert to the home provider, passing each
        // item its list index.
        final Uri uri = HomeContract.CONTENT_URI;
        ContentProviderClient cpc = getContentResolver().acquireContentProviderClient(uri);
        try {
            List<EditorItem> items = editorAdapter.getPlugins();
            int numItems = items.size();

            ContentValues[] insertValues = new ContentValues[numItems];
            // Example: three items produce values filled with indexes 0, 1 and 2, in adapter
            // order.
            for (int i = 0; i < numItems; i++) {
                ContentValues value = new ContentValues();
                EditorItem item = items.get(i);
                item.fillValues(i, value);
                insertValues[i] = value;
            }

            cpc.bulkInsert(uri, insertValues);
        } catch (RemoteException e) {
            Log.w("HomeEditorActivity", "error saving to provider", e);
        } catch (Exception e) {
            Log.w("HomeEditorActivity", "Exception while saving homeitems", e);
        } finally {
            cpc.release();
        }

        if (finish) {
            finish();
        }
    }

    /**
     * Shows the row at the pending scroll position (the widget just added), then clears it.
     */
    public void scrollToRow(int position) {
        // -1 means no pending target; the field is cleared either way, so the scroll happens once.
        if (position != -1) {
            listView.setSelection(position);
        }
        scrollToPosition = -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.home_editor, menu);
        return true;
    }

    /**
     * New widgets go at the end, not collapsed, with 3 rows. The scroll target is that last
     * index.
     */
    @Override
    protected void onWidgetReady(int appWidgetId) {
        addItem(appWidgetId, false, 3);
        // Example: with four existing items the widget lands at index 4 and the count becomes 5,
        // so the target is 4.
        scrollToPosition = editorAdapter.getCount() - 1;

        changed = true;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving state drops any pending scroll, so a later onResume posts none.
        scrollToPosition = -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scrollToPosition != -1) {
            listView.postDelayed(new ScrollToRowRunnable(this), 200);
        }
    }

    @Override
    protected void onDestroy() {
        // stops following the home store and lets go of the items' plugin connections
        homeHelper.unregister();
        editorAdapter.destroy();
        super.onDestroy();
    }

    /**
     * The first init argument is the current count, which equals the index the item takes once
     * appended.
     */
    private void addItem(int appWidgetId, boolean collapsed, int rows) {
        EditorItem item = new EditorItem();
        item.init(editorAdapter.getCount(), appWidgetId, collapsed, rows);
        editorAdapter.addPlugin(item);
    }

    public void finishSelection() {
        // keyAt(0) is the lowest selected position, because SparseBooleanArray keeps its keys
        // sorted; this expects a non-empty selection.
        int index = checkedItems.keyAt(0);
        showWidgetEditor(index);
        // The list's checks are cleared before the mode is finished.
        listView.clearChoices();
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public void showWidgetEditor(int index) {
        // The dialog gets the index plus the item's current collapsed flag and row count, and is
        // shown under the tag "widget_editor".
        EditorItem item = editorAdapter.getPlugin(index);
        WidgetOptionsDialog dialog =
                WidgetOptionsDialog.newInstance(index,
                        item.isAlwaysCollapsed(),
                        item.getRowCount());
        dialog.show(getSupportFragmentManager(), "widget_editor");
    }


}
