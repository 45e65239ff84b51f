/*
 * Handles a tap in the picker list by looking up the tapped SidebarItem in the adapter and handing
 * it with itemIndex to FavoritePickerActivity.saveFavorite.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.valvoria.appsi.FavoritePickerActivity;

/**
 * Saves the tapped item as the favorite for itemIndex and closes the picker.
 */
public class FavoritePickerItemClickListener implements AdapterView.OnItemClickListener {
    final FavoritePickerActivity activity;
    final FavoritePickerAdapter adapter;
    final long itemIndex;
    /**
     * Only the first tap is acted on; later taps that arrive while the activity is closing are
     * ignored.
     */
    boolean clicked;

    public FavoritePickerItemClickListener(FavoritePickerActivity activity,
            FavoritePickerAdapter adapter, long itemIndex) {
        this.activity = activity;
        this.adapter = adapter;
        this.itemIndex = itemIndex;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!clicked) {
            clicked = true;
            SidebarItem item = (SidebarItem) adapter.getItem(position);
            // finish is called before the save, and the finishing activity is still passed to
            // saveFavorite.
            activity.finish();
            FavoritePickerActivity.saveFavorite(activity, itemIndex, item);
        }
    }
}
