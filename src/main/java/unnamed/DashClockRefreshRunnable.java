/*
 * Calls refreshDrawableState on the given DashClockItemView when run, so a post can defer that
 * refresh.
 */
package unnamed;

import com.valvoria.appsi.DashClockItemView;

public class DashClockRefreshRunnable implements Runnable {
	final DashClockItemView view;

	public DashClockRefreshRunnable(DashClockItemView view) {
		this.view = view;
	}

	@Override
	public void run() {
		this.view.refreshDrawableState();
	}
}
