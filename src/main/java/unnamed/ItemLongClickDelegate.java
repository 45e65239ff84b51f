package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;

class ItemLongClickDelegate implements AdapterView.OnItemLongClickListener {
    final ListSelectionManager manager;

    ItemLongClickDelegate(ListSelectionManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean result = true;
        // The first long press switches the list to multiple choice, even without a callback.
        if (manager.listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
            manager.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }

        if (manager.callbackWrapper != null) {
            if (manager.actionMode == null) {
                manager.actionMode = manager.startActionMode(manager.callbackWrapper);
            }

            // Long clicks do not toggle the row themselves, so it is toggled here. The row view
            // updates only on the next layout, so the new state is read from the list.
            manager.listView.setItemChecked(position, !((Checkable) view).isChecked());
            manager.callbackWrapper.onItemChecked(manager.actionMode, position, id,
                    manager.listView.isItemChecked(position));
        } else result = false;
        return result;
    }
}
