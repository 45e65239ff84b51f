/*
 * Forwards each step of the hotspot list's contextual action mode to the HotspotsManagerActivity
 * it holds; the callback keeps no selection of its own.
 */
package unnamed;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valvoria.appsi.HotspotsManagerActivity;
import com.valvoria.appsi.R;

/**
 * Action mode for the selected row of the hotspot list: edit opens its gestures, delete removes
 * it, and ending the mode clears the selection.
 */
public final class HotspotsActionModeCallback implements ActionMode.Callback {
    final HotspotsManagerActivity activity;

    public HotspotsActionModeCallback(HotspotsManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        activity.getSupportMenuInflater().inflate(R.menu.hotspots_editor_selection, menu);
        // Returning true lets the action mode start; false would cancel it.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed, so nothing is refreshed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                activity.editSelected();
                break;
            case R.id.menu_delete:
                activity.deleteSelected();
                break;
        }
        // True for every id, including unknown ones, so each click counts as handled.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, whether by done button, back or code.
        activity.clearSelection();
    }
}
