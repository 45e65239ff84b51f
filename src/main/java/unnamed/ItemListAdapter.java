/*
 * Adapts a list of ListItem objects to an AdapterView, drawing each one as a TextView with its
 * title and an optional left icon. setItems copies the given list into the adapter's own list and
 * notifies observers, and getView reads that copy by position. The theme flag picks the text color
 * and whether icons are tinted.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends BaseAdapter {

	/**
	 * The adapter owns this list; setItems replaces its contents, never the reference.
	 */
	List<ListItem> items = new ArrayList<ListItem>();
	boolean lightTheme;
	boolean showIcons;

	public ItemListAdapter() {
		this(true, true);
	}

	public ItemListAdapter(boolean lightTheme, boolean showIcons) {
		this.lightTheme = lightTheme;
		this.showIcons = showIcons;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public ListItem getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Context c = parent.getContext();

		TextView text;
		if (convertView == null) {
			float density = c.getResources().getDisplayMetrics().density;
			// 4 dp converted to pixels: at density 2.0 this is 8 px, and the int cast truncates
			// any fraction.
			int padding = (int) (4 * density);
			text = new TextView(parent.getContext());
			text.setPadding(padding, padding, padding, padding);

			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setCompoundDrawablePadding(padding);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		} else {
			// A reused view keeps its padding, gravity and text size, so only the title, color and
			// icon are set below.
			text = (TextView) convertView;
		}

		ListItem item = items.get(position);

		text.setText(item.title);

		int color = c.getResources().getColor(
				lightTheme ? android.R.color.primary_text_light : android.R.color.primary_text_dark);
		text.setTextColor(color);

		if (showIcons) {
			BitmapDrawable icon = new BitmapDrawable(c.getResources(), item.icon);

			if (lightTheme) {
				icon.setColorFilter(ThemeColors.ICON_COLOR_FILTER);
			}

			text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}

		return text;
	}

	public void setItems(List<ListItem> items) {
		this.items.clear();
		this.items.addAll(items);
		// Notifying after the copy makes the attached view query getCount and getView again.
		notifyDataSetChanged();
	}
}
