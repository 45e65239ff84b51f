package unnamed;

import com.valvoria.appsi.Sidebar;

public class SidebarHideRunnable implements Runnable {
    final Sidebar sidebar;

    public SidebarHideRunnable(Sidebar sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    public void run() {
        // Recomputes home visibility each time it runs; it holds no state.
        sidebar.refreshHomeVisibility();
    }
}
