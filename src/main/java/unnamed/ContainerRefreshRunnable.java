package unnamed;

import com.valvoria.appsi.home.AppWidgetHostViewContainer;

/**
 * Wraps a container so that running it calls advanceWidget.
 */
public class ContainerRefreshRunnable implements Runnable {

    final AppWidgetHostViewContainer container;

    public ContainerRefreshRunnable(AppWidgetHostViewContainer vc) {
        this.container = vc;
    }

    @Override
    public void run() {
        container.advanceWidget();
    }
}
