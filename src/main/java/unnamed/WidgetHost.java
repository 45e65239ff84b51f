/*
 * An app widget host that creates a LongPressWidgetView for every widget view it makes, so hosted
 * widgets recognise long presses. It also keeps the factory that created it.
 */
package unnamed;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

class WidgetHost extends AppWidgetHost {

    final ItemViewFactory owner;

    WidgetHost(ItemViewFactory viewFactory, Context context, int hostId) {
        super(context, hostId);
        owner = viewFactory;
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new LongPressWidgetView(context);
    }
}
