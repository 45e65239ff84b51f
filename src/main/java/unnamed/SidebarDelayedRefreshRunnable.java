package unnamed;

import com.valvoria.appsi.Sidebar;

public class SidebarDelayedRefreshRunnable implements Runnable {
    final Sidebar sidebar;

    public SidebarDelayedRefreshRunnable(Sidebar sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    public void run() {
        // Refreshes the home items each time it runs; it holds no state.
        sidebar.refreshHomeItems();
    }
}
