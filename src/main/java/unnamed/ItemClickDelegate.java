/*
 * Routes list row clicks. While a selection action mode is open, a click reports the row's checked
 * state to the manager's callback wrapper and ends selection once no row stays checked. Otherwise
 * the click goes to the plain delegate, if one is set.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;

class ItemClickDelegate implements AdapterView.OnItemClickListener {
    AdapterView.OnItemClickListener delegate;
    final ListSelectionManager manager;

    ItemClickDelegate(ListSelectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (manager.actionMode != null) {
            manager.callbackWrapper.onItemChecked(manager.actionMode, position, id, ((Checkable)view).isChecked());
            if (manager.getCheckedCount() == 0) {
                manager.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                // Checked again because the wrapper's call above may already have finished the
                // mode, and onDestroyActionMode sets actionMode to null.
                if (manager.actionMode != null) {
                    manager.actionMode.finish();
                }
            }
        } else if (delegate != null) {
            delegate.onItemClick(parent, view, position, id);
        }
    }
}
