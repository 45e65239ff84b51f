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
        sidebar.startHomeWidgetHost();
        Handler handler = Sidebar.getPostHandler(sidebar);
        // Schedules the refresh runnable 333 ms after the active component is updated.
        handler.postDelayed(sidebar.delayedRefreshRunnable, 333);
    }
}
