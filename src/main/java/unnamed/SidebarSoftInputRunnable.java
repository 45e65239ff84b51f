/*
 * Runnable that toggles the soft keyboard for the window holding the sidebar's search box. It
 * passes an implicit show flag and an implicit-only hide flag, so one run opens a hidden keyboard
 * or closes one that was shown implicitly.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.valvoria.appsi.Sidebar;

public class SidebarSoftInputRunnable implements Runnable {
    final Sidebar sidebar;

    public SidebarSoftInputRunnable(Sidebar sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    public void run() {
        Context context = sidebar.getContext();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInputFromWindow(
                sidebar.searchBox.getWindowToken(), InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
