package unnamed;

import com.valvoria.appsi.LinearSidebarItem;

/**
 * Runnable that calls LinearSidebarItem.updateText with false for the held item.
 */
public class SidebarItemCollapser implements Runnable {

    final LinearSidebarItem sidebarItem;

    public SidebarItemCollapser(LinearSidebarItem sidebarItem) {

        this.sidebarItem = sidebarItem;
    }

    @Override
    public void run() {
        LinearSidebarItem.updateText(sidebarItem,false);
    }
}
