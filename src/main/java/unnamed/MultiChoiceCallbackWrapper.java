/*
 * Wraps a client MultiChoiceCallback and passes every callback straight through, adding the
 * selection bookkeeping. After each check change it ends the mode once nothing stays checked. When
 * the mode is destroyed it resets the manager's state.
 */
package unnamed;

import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

class MultiChoiceCallbackWrapper implements MultiChoiceCallback {
    final ListSelectionManager manager;
    private MultiChoiceCallback callback;

    public MultiChoiceCallbackWrapper(ListSelectionManager manager, MultiChoiceCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onItemChecked(ActionMode mode, int position, long id, boolean isChecked) {
        callback.onItemChecked(mode, position, id, isChecked);
        // Runs after the client callback. Unchecking the last row switches the list back to no
        // choice mode and finishes the action mode.
        if (manager.getCheckedCount() == 0) {
            manager.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            mode.finish();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return callback.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return callback.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        callback.onDestroyActionMode(mode);
        // Clearing actionMode lets the next long press start a fresh mode, and clearChoices drops
        // every checked position.
        manager.actionMode = null;
        manager.listView.clearChoices();
        // lay out the rows again so they no longer show as checked
        manager.listView.requestLayout();
    }
}
