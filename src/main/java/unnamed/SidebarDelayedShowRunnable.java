package unnamed;

import android.os.Handler;

import com.valvoria.appsi.Sidebar;

public class SidebarDelayedShowRunnable implements Runnable {
    final Sidebar sidebar;

    public SidebarDelayedShowRunnable(Sidebar sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    public void run() {
        sidebar.updateActiveComponent();
        Handler handler = Sidebar.getPostHandler(sidebar);
        // Schedules the hide runnable 333 ms after the active component is updated.
        handler.postDelayed(sidebar.hideRunnable, 333);
    }
}
