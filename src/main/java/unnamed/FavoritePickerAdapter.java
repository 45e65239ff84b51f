/*
 * Supplies SidebarItem rows to the favorite picker from a list the caller passes in. addItem
 * appends to that list and notifies observers, which is how FavoriteLoaderTask results appear as
 * they arrive. A row view is inflated only when none is offered for reuse, then filled in through
 * ListItemCallback and tagged with its item.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvoria.appsi.R;

import java.util.List;

public class FavoritePickerAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    List<SidebarItem> items;

    public FavoritePickerAdapter(List<SidebarItem> items, Context context) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SidebarItem item = items.get(position);
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.sidebar_list_favorite, parent, false);
            // Padding values are raw pixels, not density-scaled.
            view.setPadding(4, 8, 4, 8);
        } else {
            view = convertView;
        }

        ((ListItemCallback) view).updateItem(item, parent.getWidth());
        view.setTag(item);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep rows with and without a description apart, so a recycled view always
        // comes from a row of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        SidebarItem item = items.get(position);
        // A null description gives type 0 and any other value type 1.
        return item.getDescription() == null ? 0 : 1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the provider's _id values, and hasStableIds tells the list that these ids
        // stay with their items.
        return items.get(position).id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void addItem(SidebarItem item) {
        items.add(item);
        notifyDataSetChanged();
    }
}
