package unnamed;

import com.valvoria.appsi.LinearSidebarItem;

/**
 * Runnable that rebinds the title text of the held item without animation, posted when the
 * item's width has changed.
 */
public class SidebarItemWidthRebinder implements Runnable {

    final LinearSidebarItem sidebarItem;

    public SidebarItemWidthRebinder(LinearSidebarItem sidebarItem) {

        this.sidebarItem = sidebarItem;
    }

    @Override
    public void run() {
        LinearSidebarItem.updateText(sidebarItem,false);
    }
}
