/*
 * Runnable that, when run, makes one home item view refresh its drawable state.
 */
package unnamed;

import com.valvoria.appsi.HomeItemView;

public class ItemViewRefresher implements Runnable {
    final HomeItemView view;

    public ItemViewRefresher(HomeItemView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.refreshDrawableState();
    }
}
