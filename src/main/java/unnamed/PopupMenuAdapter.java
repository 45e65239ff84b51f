/*
 * Backs a popup menu list made of regular items and separator rows. Items and icons sit in
 * parallel lists indexed by position, and labels are keyed by the item object itself. Each
 * separator row renders as the same horizontal scroll view of icons. Item rows are recycled text
 * cells that show a label with either an icon or a transparent placeholder. A click on a tagged
 * view passes that view's item object to the ResultCallback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvoria.appsi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter to display items in a popup menu.
 */
class PopupMenuAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * A sentinel compared by identity: adding this object as an item turns that row into a
     * separator.
     */
    public static final Object separator = new Object();
    boolean dirty;
    LinearLayout iconContainer;
    HorizontalScrollView scrollView;
    /**
     * Labels are keyed by item object rather than by position, so lookups follow the items' equals
     * and hashCode.
     */
    final Map<Object, String> labels = new HashMap<Object, String>();
    /**
     * View type ids have to stay below getViewTypeCount, which is why they are 0 and 1.
     */
    final int typeSeparator = 1;
    final int typeItem = 0;
    final List<Object> items = new ArrayList<Object>();
    /**
     * This list runs parallel to items, and index i holds the icon for the item at index i, which
     * may be null.
     */
    final List<Bitmap> icons = new ArrayList<Bitmap>();
    final List<ImageView> views = new ArrayList<ImageView>();
    ResultCallback listener;
    private int mode;
    private boolean lightTheme;
    private Drawable placeholderIcon;

    public PopupMenuAdapter(Context context, ResultCallback listener) {
        this.listener = listener;
        // A transparent drawable keeps the text of icon-less rows aligned with rows that have
        // icons.
        placeholderIcon = new ColorDrawable(Color.TRANSPARENT);
        float density = context.getResources().getDisplayMetrics().density;

        // the placeholder takes the space of a 32dp icon
        int size = (int) (32 * density);
        // At density 1.5 the bounds come to 48 by 48 px.
        placeholderIcon.setBounds(0, 0, size, size);
        initScrollView(context);
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    private void initScrollView(Context context) {
        // The icon strip is inflated once here and returned as the view for every separator row.
        scrollView = (HorizontalScrollView) LayoutInflater.from(context).inflate(R.layout.actionbar_icons, null, false);
        scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        iconContainer = (LinearLayout) scrollView.findViewById(R.id.icon_container);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // The comparison is by identity, so only the separator object itself counts, never an
        // object equal to it.
        return item == separator ? typeSeparator : typeItem;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows cannot be clicked or selected.
        return getItemViewType(position) == typeItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == typeItem) {
            Object item = items.get(position);

            // A recycled view only arrives for the same view type, so any convertView here is an
            // item cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_actionbar_popup_cell, parent, false);
            }

            String label = labels.get(item);
            ((TextView) convertView).setText(label);
            // The icon is looked up by position, which stays in step with items because add and
            // remove always change both lists at the same index.
            Bitmap icon = icons.get(position);

            Drawable d;

            if (icon == null) {
                d = placeholderIcon;
            } else {
                d = new BitmapDrawable(icon);
            }

            float density = parent.getContext().getResources().getDisplayMetrics().density;

            // Padding is 8 dp at top and bottom, 4 dp on the left and none on the right. At
            // density 2 that is 16 px and 8 px.
            int vPadding = (int) (8 * density);
            int hPadding = (int) (4 * density);
            convertView.setPadding(hPadding, vPadding, 0, vPadding);

            // The tag carries the item object that onClick later passes to the callback.
            convertView.setTag(item);

            // The text colour follows setLightTheme, so a change only shows on rows drawn after
            // the call.
            int fontColor = parent.getResources()
                    .getColor(lightTheme
                            ? android.R.color.primary_text_light
                            : android.R.color.primary_text_dark);

            ((TextView) convertView).setTextColor(fontColor);
            ((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(
                    d,
                    null, null, null);

            return convertView;
        } else {
            // Every separator position returns the same view instance.
            return scrollView;
        }
    }

    @Override
    public void onClick(View v) {
        Object item = v.getTag();
        listener.onResult(item);
    }

    /**
     * Clears items, labels and icons together, which keeps the parallel lists the same length, and
     * also empties the icon strip.
     */
    public void clear() {
        items.clear();
        labels.clear();
        iconContainer.removeAllViews();
        icons.clear();
        dirty = false;
    }

    /**
     * Add a regular item to the list
     *
     * @param label The label to be shown for this item
     * @param icon  An optional icon to be shown next to the name. Can be null
     * @param item  An object to be returned when the user clicks the item
     */
    public void addItem(String label, Bitmap icon, Object item) {
        items.add(item);
        labels.put(item, label);
        icons.add(icon);
    }

    public void addItemIfAbsent(String label, Bitmap icon, Object item) {
        // contains uses equals, so an equal item already in the list blocks the add.
        if (!items.contains(item)) {
            addItem(label, icon, item);
        }
    }

    public void removeItem(Object item) {
        // Only the first equal item is removed, together with the icon at the same index.
        int index = items.indexOf(item);
        if (index != -1) {
            items.remove(index);
            icons.remove(index);
            labels.remove(item);
        }
    }

    public void setLightTheme(boolean lightTheme) {
        this.lightTheme = lightTheme;
    }
}
