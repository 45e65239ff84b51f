/*
 * Offers the fixed row-count choices 1 to 14 for the widget options spinner. Dropdown rows show
 * their own number. The closed spinner shows a plural summary built from rowCount, which the
 * options dialog sets on each selection before notifying the adapter.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvoria.appsi.R;

public class RowCountAdapter extends BaseAdapter {

    /**
     * The closed spinner shows this value, not its position argument, so the owner must store it
     * and notify.
     */
    int rowCount;

    RowCountAdapter() {
    }

    @Override
    public int getCount() {
        return 14;
    }

    @Override
    public Object getItem(int position) {
        return position+1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        final TextView view;
        if (convertView == null) {
            view = new TextView(parent.getContext());
            // Converts 8 dp of padding to pixels; at density 2.0 that is 16 px.
            int s = (int) (context.getResources().getDisplayMetrics().density * 8);
            view.setPadding(s, s, s, s);
        } else {
            view = (TextView) convertView;
        }
        view.setText("" + (position+1));
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        final TextView view;
        if (convertView == null) {
            view = new TextView(parent.getContext());
            int s = (int) (context.getResources().getDisplayMetrics().density * 8);
            view.setPadding(s, s, s, s);
        } else {
            view = (TextView) convertView;
        }
        String text = context.getResources().getQuantityString(R.plurals.widget_option_rowcount_summary, rowCount, rowCount);
        view.setText(text);
        return view;
    }
}
