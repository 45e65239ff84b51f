package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.valvoria.appsi.Sidebar;

public class SidebarTextWatcher implements TextWatcher {
    final Sidebar sidebar;

    public SidebarTextWatcher(Sidebar sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Acts only after the edit. On an extension page, empty text shows the home items again, and
     * any other text resets the list to all datasets. The filter runs in every case.
     */
    @Override
    public void afterTextChanged(Editable s) {
        SidebarPage sidebarPage = sidebar.getCurrentPage();
        if (sidebarPage != null && sidebarPage.isExtensionPage) {
            if (s == null || s.length() == 0) {
                Sidebar.showHomeItems(sidebar, true);
            } else {
                Sidebar.resetList(sidebar);
                sidebar.listAdapter.setItems(sidebar.datasets, null, sidebar.configurations);
            }
        }

        sidebar.listAdapter.getFilter().filter(s);

    }
}
