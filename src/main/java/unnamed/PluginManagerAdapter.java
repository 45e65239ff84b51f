/*
 * Backs the plugin manager list. Each row shows an item's icon, title and description, plus either
 * a ribbon or an enable checkbox. Checkbox changes are not applied here; they are collected in two
 * pending lists that callers read through getToEnable and getToDisable. Rows are recycled, with
 * their child views kept in an array tagged on the row, and application icons are cached by
 * package name.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvoria.appsi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginManagerAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
    /**
     * Pending changes. onCheckedChanged adds only disabled items to toEnable and only enabled
     * items to toDisable, so an item sits in at most one list.
     */
    private final List<PluginItem> toEnable = new ArrayList<PluginItem>();
    private final List<PluginItem> toDisable = new ArrayList<PluginItem>();
    /**
     * Icons keyed by package name. Filled lazily in getView and kept for the adapter's lifetime.
     */
    private final Map<String, Drawable> iconCache = new HashMap<String, Drawable>();
    /**
     * The caller's list is stored as given; getCount and getView read it directly.
     */
    public final List<PluginItem> items;

    public PluginManagerAdapter(List<PluginItem> items) {
        this.items = items;
    }

    public List<PluginItem> getToEnable() {
        return toEnable;
    }

    public List<PluginItem> getToDisable() {
        return toDisable;
    }

    /**
     * Unchecking an enabled item queues it in toDisable, and checking a disabled item queues it in
     * toEnable, once. Toggling back removes the queued entry.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PluginItem item = (PluginItem) buttonView.getTag();
        if (isChecked) {
            if (item.isEnabled()) {
                toDisable.remove(item);
            } else if (!toEnable.contains(item)) {
                toEnable.add(item);
            }
        } else {
            if (item.isEnabled()) {
                if (!toDisable.contains(item)) {
                    toDisable.add(item);
                }
            } else {
                toEnable.remove(item);
            }
        }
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
        // Ids are positions, so an id follows the row slot rather than the item.
        return position;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is none to recycle. The listener and the looked-up child
        // views are attached once here and reused for every later item the row shows.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.choose_plugin_listitem, parent, false);
            View iconView = convertView.findViewById(R.id.plugin_image);
            CheckBox enabledCheckbox = (CheckBox) convertView.findViewById(R.id.plugin_enabled_checkbox);
            enabledCheckbox.setOnCheckedChangeListener(this);
            View titleView = convertView.findViewById(R.id.dataset_name);
            View descriptionView = convertView.findViewById(R.id.dataset_description);
            View ribbonView = convertView.findViewById(R.id.featured_ribbon);
            convertView.setTag(R.id.viewholder, new View[]{iconView, enabledCheckbox,
                    titleView, descriptionView, ribbonView});
        }
        // The inflate branch fixes the array order: icon, checkbox, title, description, ribbon.
        View[] holder = (View[]) convertView.getTag(R.id.viewholder);
        ImageView iconView = (ImageView) holder[0];
        CheckBox enabledCheckbox = (CheckBox) holder[1];
        TextView titleView = (TextView) holder[2];
        TextView descriptionView = (TextView) holder[3];
        ImageView ribbonView = (ImageView) holder[4];
        PluginItem item = items.get(position);

        String packageName;
        Drawable iconDrawable;
        // Featured items without an update use the bundled logo. Every other item loads the icon
        // of the package named by getName.
        if (item.isFeatured() && !item.isUpdateAvailable()) {
            Context context = parent.getContext();
            iconDrawable = context.getResources().getDrawable(R.drawable.appsi_logo2);
        } else {
            packageName = item.getName();
            iconDrawable = iconCache.get(packageName);
            // On a cache miss the icon comes from the package manager. If the package is not
            // found, a warning is logged and the drawable stays null, so the row shows no icon.
            if (iconDrawable == null) {
                PackageManager packageManager = parent.getContext().getPackageManager();
                try {
                    iconDrawable = packageManager.getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w("PluginManager", "error loading app icon", e);
                }
                iconCache.put(packageName, iconDrawable);
            }
        }
        iconView.setImageDrawable(iconDrawable);
        // onCheckedChanged finds the row's item through this tag, so the tag must be set before
        // setChecked below.
        enabledCheckbox.setTag(item);
        titleView.setText(item.getTitle());
        descriptionView.setText(item.getDescription());
        // An available update takes precedence over featured: it shows the update ribbon, hides
        // the checkbox and replaces the description with the update text.
        if (item.isUpdateAvailable()) {
            ribbonView.setImageResource(R.drawable.plugin_update_icon);
            ribbonView.setVisibility(View.VISIBLE);
            enabledCheckbox.setVisibility(View.GONE);
            descriptionView.setText(R.string.update_plugin_desc);
        } else if (item.isFeatured()) {
            ribbonView.setVisibility(View.VISIBLE);
            ribbonView.setImageResource(R.drawable.featured_ribbon);
            enabledCheckbox.setVisibility(View.GONE);
        } else {
            ribbonView.setVisibility(View.GONE);
            enabledCheckbox.setVisibility(View.VISIBLE);
        }

        // Featured rows skip this; their checkbox is hidden and keeps the recycled row's state. The
        // box shows the item's state with its pending change applied.
        if (!item.isFeatured()) {
            // setChecked fires onCheckedChanged for the item tagged above, but the value matches
            // the pending state, so the lists do not change. Example: an enabled item queued in
            // toDisable shows unchecked, and a disabled item queued in toEnable shows checked.
            enabledCheckbox.setChecked(item.isEnabled() ? !toDisable.contains(item) : toEnable.contains(item));
        }

        return convertView;
    }
}
