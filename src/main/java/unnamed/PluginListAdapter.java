package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvoria.appsi.R;
import com.valvoria.appsisupport.internal.HomePlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Flat list of section headers (PluginEntry), each followed by its plugins (HomePlugin). View type
 * 0 is a header, 1 a plugin.
 */
public class PluginListAdapter extends BaseAdapter {
    private List<Object> entries = new ArrayList<Object>();

    public PluginListAdapter(Map<PluginEntry, List<HomePlugin>> sections) {
        setSections(sections);
    }

    private void setSections(Map<PluginEntry, List<HomePlugin>> sections) {
        entries.clear();

        // create a list of the section keys
        // we can sort them afterwards easily this way
        final List<PluginEntry> keys = new ArrayList<PluginEntry>(sections.keySet());

        Comparator<PluginEntry> sectionComparator = new SectionNameComparator(this);

        // Sorting the keys fixes the section order whatever the map's iteration order is.
        Collections.sort(keys, sectionComparator);

        final int keyCount = keys.size();
        for (int i = 0; i < keyCount; i++) {
            PluginEntry currentKey = keys.get(i);
            entries.add(currentKey);
            // Plugins keep their list order under their header. A key mapped to null would make
            // addAll throw.
            final List<HomePlugin> pluginList = sections.get(currentKey);
            entries.addAll(pluginList);
        }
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

    /**
     * Returns the number of types of Views that will be created by
     * {@link #getView(int, android.view.View, android.view.ViewGroup)}. Each type represents a
     * set of views that can be converted in {@link #getView(int, android.view.View,
     * android.view.ViewGroup)}. If the adapter always returns the same type of View for all items,
     * this method should return 1.
     * <p/>
     * This method will only be called when when the adapter is set on the the {@link
     * android.widget.AdapterView}.
     *
     * @return The number of types of Views that will be created by this adapter
     */
    @Override
    public int getViewTypeCount() {
        // One type for headers and one for plugins, matching the 0 and 1 from getItemViewType.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only plugin rows are clickable; headers are not.
        return getItemViewType(position) == 1;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof HomePlugin ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        // A plugin is last in its section when it ends the list or the next row is a header. The
        // end check runs first, so position + 1 is never out of range. For [A, p1, p2, B, p3], p2
        // and p3 are last.
        final boolean last =
                position == entries.size() - 1 || getItemViewType(position + 1) == 0;
        // Recycled views arrive per view type, so each binder only gets its own layout back.
        if (viewType == 1) {
            return bindPluginView(position, convertView, parent, last);
        }
        return bindSectionView(position, convertView, parent);
    }

    private View bindPluginView(int position, View convertView, ViewGroup parent,
            boolean lastInCategory) {
        Context context = parent.getContext();

        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.homeplugin_selector_view, parent, false);
        }

        HomePlugin entry = (HomePlugin) entries.get(position);
        String label = entry.mDisplayName;
        // The preview is loaded on every bind and must not be null.
        Drawable iconDrawable = entry.loadPreviewImage(parent.getContext());
        Resources res = context.getResources();
        int sizeDrawable = (int) (res.getDimension(R.dimen.small_icon) );
        iconDrawable.setColorFilter(ThemeColors.ICON_FILTER);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to a small_icon
        // square first.
        iconDrawable.setBounds(0, 0, sizeDrawable, sizeDrawable);

        View divider = convertView.findViewById(R.id.home_plugin_divider);
        // The divider is hidden under the last plugin of each section.
        if (lastInCategory) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText(label);

        textView.setCompoundDrawables(iconDrawable, null, null, null);

        return convertView;
    }

    private View bindSectionView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.sidebar_section_grey, parent, false);
        }

        // Type 0 rows are always PluginEntry headers.
        PluginEntry entry = (PluginEntry) entries.get(position);
        String label = entry.label;

        TextView textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText(label);

        return convertView;
    }

}
