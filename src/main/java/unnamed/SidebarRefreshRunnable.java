package unnamed;

import com.valvoria.appsi.Sidebar;

public class SidebarRefreshRunnable implements Runnable {
    final Sidebar sidebar;

    public SidebarRefreshRunnable(Sidebar sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    public void run() {
        // Does nothing unless the chooser is active at the moment this runs.
        if (sidebar.chooserActive) {
            sidebar.widgetAdapter.refresh(sidebar.getContext());
        }
    }
}
