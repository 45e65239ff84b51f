/*
 * Runs the contextual action mode for multi-selecting favorites in the editor. The title shows the
 * checked count, and the delete action removes the checked items from the favorites adapter,
 * refreshes the lists and sets dragMode. While the mode is open, actionModeActive blocks drags.
 * When the mode closes, the choices are cleared and a posted ChoiceModeResetTask sets the list's
 * choice mode to none.
 */
package unnamed;

import android.util.SparseBooleanArray;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valvoria.appsi.FavoritesEditorActivity;
import com.valvoria.appsi.R;

import java.util.ArrayList;
import java.util.List;

public class FavoritesEditorActionCallback implements MultiChoiceCallback {
    final FavoritesEditorActivity activity;

    public FavoritesEditorActionCallback(FavoritesEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChecked(ActionMode mode, int position, long id, boolean checked) {
        // The count is turned into a string for the title, so three checked rows give the title
        // "3".
        mode.setTitle("" + FavoritesEditorActivity.getSelectionManager(activity).getCheckedCount());
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        activity.getSupportMenuInflater().inflate(R.menu.favorites_editor_fav_actions,
                menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // actionModeActive stays true while the mode is open, which stops onDragHandlePress in the
        // favorites adapter from starting drags. Returning false means the menu was not changed.
        activity.actionModeActive = true;
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_delete: {
                // If the list returns null here, nothing is deleted and the mode is left open.
                SparseBooleanArray checkedItemPositions = activity.favoritesList
                        .getCheckedItemPositions();
                if (checkedItemPositions != null) {
                    int count = checkedItemPositions.size();
                    if (count > 0) {
                        List<SidebarItem> toDelete = new ArrayList<SidebarItem>();
                        for (int i = 0; i < count; i++) {
                            int key = checkedItemPositions.keyAt(i);
                            // The array can keep unchecked positions with the value false, so each
                            // entry is tested; for {2:true, 5:false} only position 2 is deleted.
                            boolean checked = checkedItemPositions.get(key);
                            if (checked) {
                                // Items are collected first and removed together, because removing
                                // by position one at a time would shift the later positions.
                                toDelete.add(FavoritesEditorActivity.getFavoritesAdapter(activity)
                                        .getFavoriteAt(key));
                            }
                        }
                        if (!toDelete.isEmpty()) {
                            FavoritesEditorActivity.getFavoritesAdapter(activity)
                                    .removeItems(toDelete);
                            FavoritesEditorActivity.refreshLists(activity);
                        }
                        // Set whenever the array has entries, even if none of them was true.
                        activity.dragMode = true;
                    }
                    mode.finish();
                }
                break;
            }
        }
        // Returns true for any menu item, including ids the switch does not handle.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing actionModeActive lets drag handles start drags again.
        activity.actionModeActive = false;
        activity.favoritesList.clearChoices();

        // Posting delays the choice-mode change until after the current UI work, instead of making
        // it during the mode's teardown.
        activity.favoritesList.post(new ChoiceModeResetTask(this));
    }
}
