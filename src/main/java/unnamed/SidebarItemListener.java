/*
 * Selection listener for sidebar entries. When the sidebar reports the action as handled, the
 * sidebar is closed and its dataset list is cleared; otherwise nothing happens.
 */
package unnamed;

import com.valvoria.appsi.Sidebar;

public class SidebarItemListener implements SelectionListener {
    final Sidebar sidebar;

    public SidebarItemListener(Sidebar sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    public void onSelected(int position, Object item) {
        if (sidebar.handleAction(position, item)) {
            // we hide the sidebar
            sidebar.closeSidebar();
            // this will release the datasets
            sidebar.datasets = null;
        }
    }
}
