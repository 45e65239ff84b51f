/*
 * Runnable that asks the held sidebar item to refresh its drawable state when run.
 */
package unnamed;

import com.valvoria.appsi.LinearSidebarItem;

public class SidebarItemRefresher implements Runnable {
    final LinearSidebarItem sidebarItem;

    public SidebarItemRefresher(LinearSidebarItem sidebarItem) {

        this.sidebarItem = sidebarItem;
    }

    @Override
    public void run() {
        sidebarItem.refreshDrawableState();
    }
}
