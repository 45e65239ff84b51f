/*
 * Touch listener that closes the sidebar on any touch and consumes the event, so the touched view
 * never handles it.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.valvoria.appsi.Sidebar;

public class SidebarTouchListener implements View.OnTouchListener {
    final Sidebar sidebar;

    public SidebarTouchListener(Sidebar sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        sidebar.closeSidebar();
        return true;
    }
}
