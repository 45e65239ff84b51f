/*
 * Reports the container's current size to its widget's host view, converting pixels to
 * density-independent units by dividing by the container's density. The same width and height go
 * in as both minimum and maximum, with no options bundle. Nothing happens if the item has no host
 * view.
 */
package unnamed;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetHostView;
import android.os.Build;

import com.valvoria.appsi.home.AppWidgetHostViewContainer;

public class WidgetResizeRunnable implements Runnable {

    final AppWidgetHostViewContainer container;

    public WidgetResizeRunnable(AppWidgetHostViewContainer vc) {
        this.container = vc;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void run() {

        AppWidgetHostView hostView = container.editorItem.hostView;
        if (hostView != null) {
            // Example: a width of 720 px at density 2.0 is reported as 360; the cast truncates any
            // fraction.
            hostView.updateAppWidgetSize(null, (int) (container.getWidth()/ AppWidgetHostViewContainer.getDensity(container)),
                    (int) (container.getHeight() / AppWidgetHostViewContainer.getDensity(container)), (int) (container.getWidth() / AppWidgetHostViewContainer.getDensity(container)),
                    (int) (container.getHeight() / AppWidgetHostViewContainer.getDensity(container)));

        }
    }
}
