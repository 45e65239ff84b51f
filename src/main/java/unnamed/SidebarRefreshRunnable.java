package unnamed;

import com.valvoria.appsi.Sidebar;

public class SidebarRefreshRunnable implements Runnable {
    final Sidebar sidebar;

    public SidebarRefreshRunnable(Sidebar sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    public void run() {
        // Does nothing unless the home items are shown at the moment this runs.
        if (sidebar.homeItemsShown) {
            sidebar.widgetAdapter.refresh(sidebar.getContext());
        }
    }
}
