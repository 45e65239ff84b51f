/*
 * Runnable that, when run, makes one internal home item view refresh its drawable state.
 */
package unnamed;

import com.valvoria.appsi.HomeItemViewInternal;

public class InternalItemViewRefresher implements Runnable {
    final HomeItemViewInternal view;

    public InternalItemViewRefresher(HomeItemViewInternal view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.refreshDrawableState();
    }
}
