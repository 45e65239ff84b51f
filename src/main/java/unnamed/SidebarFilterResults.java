package unnamed;

import android.widget.Filter;

/**
 * cleared is true for empty search text and makes publishResults end filtering.
 */
class SidebarFilterResults extends Filter.FilterResults {
    public boolean cleared;
    final SidebarFilter filter;

    SidebarFilterResults(SidebarFilter filter) {
        this.filter = filter;
    }
}
