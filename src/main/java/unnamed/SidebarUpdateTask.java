/*
 * Background task that writes the given values to the sidebar's hotspot row in the hotspots table.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.valvoria.appsi.Sidebar;

public class SidebarUpdateTask extends ListBackgroundTask<ContentValues, Void, Void> {
    final Sidebar sidebar;

    public SidebarUpdateTask(Sidebar sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    protected Void doInBackground(ContentValues... params) {
        // Only the first set of values is used. The row is chosen by the hotspot's id as a string;
        // for example, id 7 gives the selection argument "7".
        ContentValues initialValues = params[0];
        ContentResolver contentResolver = sidebar.getContext().getContentResolver();
        contentResolver.update(HotspotsUris.HOTSPOTS_URI, initialValues, "_id=?", new String[]{Sidebar.getHotspot(sidebar).id + ""});
        return null;
    }
}
