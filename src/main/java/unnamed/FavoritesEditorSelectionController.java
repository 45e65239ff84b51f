/*
 * Handles picking source items to add as favorites. The constructor puts the given list in
 * multiple-choice mode. A click records whether the done button was pressed and hides the sidebar.
 * finishSelection later adds the checked source items to the favorites adapter, but only if done
 * was recorded, and then clears the list's choices. Checked positions are read from
 * activity.sourceList, while clearing applies to the list passed in.
 */
package unnamed;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvoria.appsi.FavoritesEditorActivity;
import com.valvoria.appsi.R;

import java.util.ArrayList;
import java.util.List;

public class FavoritesEditorSelectionController implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    final FavoritesEditorActivity activity;
    /**
     * Set by markDone or by a click on the done button; a click on any other view resets it to
     * false.
     */
    boolean doneClicked;
    private ListView listView;

    public FavoritesEditorSelectionController(FavoritesEditorActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
        // Multiple-choice mode lets a tap toggle each row's checked state and lets the checked
        // positions be read back later.
        this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        attachItemClickListener();
    }

    private void attachItemClickListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public void markDone() {
        doneClicked = true;
    }

    @Override
    public void onClick(View v) {
        doneClicked = v.getId() == R.id.actionbar_done;
        activity.hideSidebar();
    }

    private void saveSelection() {
        SparseBooleanArray checkedItemPositions = activity.sourceList.getCheckedItemPositions();
        saveSelection(checkedItemPositions);
    }

    private void saveSelection(SparseBooleanArray checkedItemPositions) {
        if (checkedItemPositions == null) {
            return;
        }
        int count = checkedItemPositions.size();
        if (count == 0) {
            return;
        }
        List<SidebarItem> toAdd = new ArrayList<SidebarItem>();
        for (int i = 0; i < count; i++) {
            int key = checkedItemPositions.keyAt(i);
            // False entries are skipped, and each checked position is mapped to the source
            // adapter's item at that index.
            boolean checked = checkedItemPositions.get(key);
            if (checked) {
                toAdd.add(FavoritesEditorActivity.getSourceAdapter(activity).items
                        .get(key));
            }
        }
        if (!toAdd.isEmpty()) {
            FavoritesEditorActivity.getFavoritesAdapter(activity).addItems(toAdd);
            FavoritesEditorActivity.refreshLists(activity);
            // dragMode changes only when at least one item was added.
            activity.dragMode = true;
        }
    }

    public void finishSelection() {
        if (doneClicked) {
            saveSelection();
        }
        listView.clearChoices();
        // The new layout lets the rows redraw without their checked state.
        listView.requestLayout();
    }

}
