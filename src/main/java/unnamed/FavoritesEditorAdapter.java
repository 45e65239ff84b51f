/*
 * Backs the editable favorites list and carries out drag reordering. A drag handle press starts a
 * drag at the item's position, but only when no action mode is open and a DragController has been
 * set. onDragStart records that position, and onDragMove and onDrop move the item one step at a
 * time. Removal, bulk add and bulk remove each end with notifyDataSetChanged.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvoria.appsi.FavoritesEditorActivity;

import java.util.ArrayList;
import java.util.List;

public class FavoritesEditorAdapter extends BaseAdapter implements
        DragListCallbacks, DragHandlePressListener, RemoveListener {

    public List<SidebarItem> items = new ArrayList<SidebarItem>();
    final FavoritesEditorActivity activity;
    private DragController dragController;

    /**
     * -1 means no drag has started yet; onDragStart must come before onDragMove or onDrop, because
     * they remove the item at this index.
     */
    private int dragPosition = -1;

    public FavoritesEditorAdapter(FavoritesEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object getItem(int position) {
        return getFavoriteAt(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public SidebarItem getFavoriteAt(int position) {
        return items.get(position);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change as items move, so they are declared unstable.
        return false;
    }

    @Override
    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SidebarItem sidebarItem = items.get(position);
        View view = FavoritesEditorActivity.bindItemView(sidebarItem, convertView,
                parent);
        view.setTag(sidebarItem);
        ((DragHandleHost)view).setOnDragHandlePressListener(this);
        return view;
    }

    @Override
    public void onDragStart(int position) {
        dragPosition = position;
    }

    @Override
    public void onDragMove(int position) {
        // Clamps to the last index; with 5 items, position 7 becomes 4. Moving from 1 to 3 turns
        // [A,B,C,D,E] into [A,C,D,B,E] and sets dragPosition to 3.
        position = Math.min(position, items.size() - 1);
        if (position != dragPosition) {
            SidebarItem fav = items.remove(dragPosition);
            items.add(position, fav);
            dragPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onDrop(int position) {
        position = Math.min(position, items.size() - 1);
        if (position != dragPosition) {
            SidebarItem fav = items.remove(dragPosition);
            items.add(position, fav);
            dragPosition = position;
            notifyDataSetChanged();
        }
        // dragMode is set even when the drop leaves the item where it was.
        activity.dragMode = true;
    }

    @Override
    public void onRemove(int dragPosition) {
        items.remove(dragPosition);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<SidebarItem> favs) {
        if (favs != null) {
            items.addAll(favs);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onDragHandlePress(Object item, View v) {
        if (!activity.actionModeActive && dragController != null) {
            // indexOf matches the first item equal to the pressed one.
            int position = items.indexOf(item);
            dragController.beginDrag(position, v);
        }
    }

    public void removeItems(List<SidebarItem> toDelete) {
        // removeAll drops every element equal to any item in toDelete, not just one copy of each.
        items.removeAll(toDelete);
        notifyDataSetChanged();
    }
}
