/*
 * Receives a section's index, uri and loaded items, which may be null.
 */
package unnamed;

import android.net.Uri;

import java.util.List;

public interface SectionLoadListener {
    void onSectionLoaded(int index, Uri uri, List<SidebarItem> items);
}
