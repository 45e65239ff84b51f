package unnamed;

import com.valvoria.appsi.LinearSidebarItem;

/**
 * Runnable that calls LinearSidebarItem.updateText for the held item, passing false.
 */
public class SidebarItemExpander implements Runnable {
    final LinearSidebarItem sidebarItem;

    public SidebarItemExpander(LinearSidebarItem sidebarItem) {

        this.sidebarItem = sidebarItem;
    }

    @Override
    public void run() {
        LinearSidebarItem.updateText(sidebarItem,false);
    }
}
