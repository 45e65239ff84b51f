/*
 * Adds long-press multi-selection to a ListView using an ActionBarSherlock action mode. The
 * constructor installs the click and long-click delegates, which read and write the
 * package-visible listView, callbackWrapper and actionMode fields. setCallback must run before a
 * long press can start selection. The callback wrapper clears actionMode when the mode is
 * destroyed, so the next long press opens a new one.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;

public class ListSelectionManager {

    private ItemLongClickDelegate longClickListener = new ItemLongClickDelegate(this);
    private ItemClickDelegate clickListener = new ItemClickDelegate(this);
    ListView listView;
    MultiChoiceCallbackWrapper callbackWrapper;
    ActionMode actionMode;

    private Context context;

    public ListSelectionManager(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        attachListeners();
    }

    /**
     * Starts the mode on the hosting activity. isAssignableFrom also accepts subclasses of either
     * activity type, and any other context throws IllegalStateException.
     */
    final ActionMode startActionMode(MultiChoiceCallback callback) {

        // the context is either a SherlockActivity or a SherlockFragmentActivity; check both
        // and cast to the matching type.

        final Context context = this.context;
        final ActionMode actionMode;
        if (SherlockActivity.class.isAssignableFrom(context.getClass())) {
            actionMode = ((SherlockActivity) context)
                    .startActionMode(callbackWrapper);
        } else if (SherlockFragmentActivity.class.isAssignableFrom(context.getClass())) {
            actionMode = ((SherlockFragmentActivity) context)
                    .startActionMode(callbackWrapper);
        } else {
            throw new IllegalStateException(
                    "The view is not inside a SherlockActivity.");
        }
        return actionMode;
    }

    private void attachListeners() {
        listView.setOnItemLongClickListener(longClickListener);
        listView.setOnItemClickListener(clickListener);
    }

    /**
     * Honeycomb and later ask the list directly. Older versions count only true entries, because
     * the sparse array can hold positions whose value is false: {2:true, 5:false, 7:true} gives 2.
     * A list that returns no positions array gives 0.
     */
    public int getCheckedCount() {
        int checkedCount = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            checkedCount = listView.getCheckedItemCount();
        } else {
            final SparseBooleanArray positions = listView.getCheckedItemPositions();
            if (positions != null) {
                final int size = positions.size();
                for (int i = 0; i < size; i++) {
                    if (positions.valueAt(i)) checkedCount++;
                }
            }
        }
        return checkedCount;
    }

    public void setCallback(MultiChoiceCallback callback) {
        this.callbackWrapper = new MultiChoiceCallbackWrapper(this, callback);
    }
}
