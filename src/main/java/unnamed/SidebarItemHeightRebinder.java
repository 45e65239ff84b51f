package unnamed;

import com.valvoria.appsi.LinearSidebarItem;

/**
 * Runnable that rebinds the title text of the held item without animation, posted when only the
 * item's height has changed.
 */
public class SidebarItemHeightRebinder implements Runnable {
    final LinearSidebarItem sidebarItem;

    public SidebarItemHeightRebinder(LinearSidebarItem sidebarItem) {

        this.sidebarItem = sidebarItem;
    }

    @Override
    public void run() {
        LinearSidebarItem.updateText(sidebarItem,false);
    }
}
