/*
 * Key listener that closes the sidebar on a back key press. Only the down event is consumed; the
 * matching up event and all other keys return false and get normal handling.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.valvoria.appsi.Sidebar;

public class SidebarKeyListener implements View.OnKeyListener {
    final Sidebar sidebar;

    public SidebarKeyListener(Sidebar sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            sidebar.closeSidebar();
            return true;
        }
        return false;
    }
}
