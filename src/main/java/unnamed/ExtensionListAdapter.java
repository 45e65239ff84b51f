/*
 * Backs a picker list of extension entries. The constructor sorts the given entries by label and
 * copies them into this adapter's own list. Each row is a text view showing the entry's label, and
 * row views are inflated once and then reused through convertView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvoria.appsi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists DashClock extensions sorted by label; item ids are plain positions.
 */
public class ExtensionListAdapter extends BaseAdapter {
    /**
     * A separate list from the caller's, so adding to or removing from the passed list afterwards
     * does not change what this adapter shows.
     */
    private List<Object> entries = new ArrayList<Object>();

    public ExtensionListAdapter(List<ExtensionEntry> entries) {
        setEntries(entries);
    }

    private void setEntries(List<ExtensionEntry> entries) {
        this.entries.clear();

        // sort the list by the label of the extensions
        Comparator<ExtensionEntry> labelComparator = new ExtensionLabelComparator(this);

        // The sort runs on the caller's list itself before copying, so the list passed in comes
        // back reordered too.
        Collections.sort(entries, labelComparator);
        this.entries.addAll(entries);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private View bindView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        // A layout is inflated only when no recycled view is offered; a reused row just gets its
        // text replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.dashclock_selector_view, parent, false);
        }

        // Only ExtensionEntry values are ever added to entries.
        ExtensionEntry entry = (ExtensionEntry) this.entries.get(position);

        String label = entry.label;

        TextView textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText(label);

        return convertView;
    }
}
