/*
 * Runnable that calls advanceWidget on the container it holds, so that the call can be posted to a
 * handler or a view.
 */
package unnamed;

import com.valvoria.appsi.home.AppWidgetHostViewContainer;

public class WidgetAdvanceRunnable implements Runnable {

    final AppWidgetHostViewContainer container;

    public WidgetAdvanceRunnable(AppWidgetHostViewContainer vc) {
        this.container = vc;
    }

    @Override
    public void run() {
        container.advanceWidget();
    }
}
