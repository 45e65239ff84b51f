/*
 * Drives the contextual action menu for the home editor's selections. Create and prepare both
 * inflate one of two menus, depending on whether the editor allows single selection. Delete
 * collects the checked positions from the editor's checkedItems, removes those plugins from the
 * adapter and marks the editor changed. Edit hands off to the editor's finishSelection. Ending the
 * mode clears all selection state, detaches the mode from the editor and posts a
 * ResetChoiceModeRunnable to the list.
 */
package unnamed;

import android.util.SparseBooleanArray;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valvoria.appsi.HomeEditorActivity;
import com.valvoria.appsi.R;

import java.util.ArrayList;
import java.util.List;

public final class HomeEditorActionModeCallback implements ActionMode.Callback {
    final HomeEditorActivity editor;

    public HomeEditorActionModeCallback(HomeEditorActivity editor) {
        this.editor = editor;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = editor.getSupportMenuInflater();
        boolean singleSelectionAllowed = editor.isSingleSelectionAllowed();
        int menuId = singleSelectionAllowed ? R.menu.home_editor_app_widget
                : R.menu.favorites_editor_fav_actions;
        inflater.inflate(menuId, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = editor.getSupportMenuInflater();
        boolean singleSelectionAllowed = editor.isSingleSelectionAllowed();
        int menuId = singleSelectionAllowed ? R.menu.home_editor_app_widget
                : R.menu.favorites_editor_fav_actions;
        // Without clearing first, inflating again would add every menu item a second time.
        menu.clear();
        inflater.inflate(menuId, menu);
        return true;
    }

    void deleteSelected(ActionMode mode) {
        SparseBooleanArray checkedItems = editor.checkedItems;
        int count = checkedItems.size();
        if (count > 0) {
            // Plugins are looked up while their positions still match the adapter, then removed in
            // one call, because removing one at a time would shift the positions that later keys
            // refer to.
            List<EditorItem> items = new ArrayList<EditorItem>();
            for (int index = 0; index < count; index++) {
                int key = checkedItems.keyAt(index);

                // Entries may hold false, so each key's value is tested rather than only its
                // presence.
                boolean value = checkedItems.get(key);

                if (value) {
                    items.add(HomeEditorActivity.getAdapter(editor).getPlugin(key));
                }
            }
            if (!items.isEmpty()) {
                HomeEditorActivity.getAdapter(editor).removePlugins(items);
            }
            editor.changed = true;
        }

        editor.listView.clearChoices();
        mode.finish();

    }


    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete: {
                deleteSelected(mode);
                break;
            }
            case R.id.menu_edit:
                editSelected(mode);
                break;

        }

        return true;
    }

    protected void editSelected(ActionMode mode) {
        editor.finishSelection();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

        editor.listView.clearChoices();
        editor.checkedItems.clear();

        HomeEditorActivity.setActionMode(editor, null);

        editor.listView.post(new ResetChoiceModeRunnable(this));
    }

}
