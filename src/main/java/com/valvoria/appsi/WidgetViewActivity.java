/*
 * Shows one app widget maximized in its own activity. launch packs the widget ID and home item ID
 * into extras, and onCreate reads them back with -1 as the fallback. onCreate then builds an
 * EditorItem and binds it into the layout's AppWidgetHostViewContainer through a new
 * AppWidgetHost. onStart and onStop turn that host's updates on and off with the activity's
 * visibility.
 */
package com.valvoria.appsi;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valvoria.appsi.home.AppWidgetHostViewContainer;

import unnamed.EditorItem;

public class WidgetViewActivity extends Activity {

    private AppWidgetHost host;

    /**
     * The extra keys here must match the ones read in onCreate; flags replace any flags the intent
     * had.
     */
    public static void launch(Context context, long id, int appWidgetId, int flags) {
        Intent i = new Intent(context, WidgetViewActivity.class);
        i.setFlags(flags);
        i.putExtra("com.valvoria.appsi.WidgetViewActivity.EXTRA_APP_WIDGET_ID", appWidgetId);
        i.putExtra("com.valvoria.appsi.WidgetViewActivity.EXTRA_HOMEITEM_ID", id);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // A missing extra yields -1, which is still passed on to createWidgetItem.
        int widgetId = intent.getIntExtra("com.valvoria.appsi.WidgetViewActivity.EXTRA_APP_WIDGET_ID", -1);
        long homeItemId = intent.getLongExtra("com.valvoria.appsi.WidgetViewActivity.EXTRA_HOMEITEM_ID", -1L);

        EditorItem homeItem = EditorItem.createWidgetItem(homeItemId, widgetId, false, 4);

        setContentView(R.layout.widget_view);
        AppWidgetHostViewContainer container = (AppWidgetHostViewContainer) findViewById(R.id.widget_view);
        container.setMaximizeSize(true);
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // The number is the host ID given to AppWidgetHost; the same container also receives the
        // manager before the widget is bound.
        host = new AppWidgetHost(this, 138);
        container.setAppWidgetHost(host);
        container.setAppWidgetManager(manager);
        container.bindWidget(homeItem);
    }

    /**
     * The widget gets its updates while the screen shows.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (host != null) {
            host.startListening();
        }
    }

    @Override
    protected void onStop() {
        // Pairs with onStart; host is null only if onCreate finished early on a null intent.
        super.onStop();
        if (host != null) {
            host.stopListening();
        }
    }
}
