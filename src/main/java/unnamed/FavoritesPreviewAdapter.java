/*
 * Shows a read-only list of favorites. Rows are bound through FavoritesEditorActivity.bindItemView
 * like the editor's rows, but the drag handle is hidden and no drag listener is attached. Row ids
 * are list positions.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvoria.appsi.FavoritesEditorActivity;
import com.valvoria.appsi.R;

import java.util.ArrayList;
import java.util.List;

public class FavoritesPreviewAdapter extends BaseAdapter {

    List<SidebarItem> items = new ArrayList<SidebarItem>();

    public FavoritesPreviewAdapter() {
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SidebarItem sidebarItem = items.get(position);
        View view = FavoritesEditorActivity.bindItemView(sidebarItem, convertView,
                parent);
        View handle = view.findViewById(R.id.drag_handle);
        // The bound layout may have no drag handle, hence the null check; GONE also removes the
        // space the handle would take.
        if (handle != null) {
            handle.setVisibility(View.GONE);
        }
        return view;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<SidebarItem> favs) {
        // Appends the items in order and notifies observers once per call.
        items.addAll(favs);
        notifyDataSetChanged();
    }
}
