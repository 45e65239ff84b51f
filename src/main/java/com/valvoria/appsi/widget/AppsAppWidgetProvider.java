/*
 * Fills home-screen and lock-screen app widgets with up to sixteen launcher slots taken from the
 * cached widget section. An update broadcast, or updateAllWidgets, leads to updateWidgets. It
 * reads the section's items from UriItemsCache, drops section items and builds one RemoteViews per
 * widget. Slots with an app show its icon from the icon content provider and launch it; the rest
 * show an add button that opens the favorite picker. Each handled broadcast also makes sure one
 * process-wide WidgetSectionListener is registered with SidebarContentLoader.
 */
package com.valvoria.appsi.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.valvoria.appsi.LauncherApplication;
import com.valvoria.appsi.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.DependencyMonitor;
import unnamed.FavoritePicker;
import unnamed.SidebarContentLoader;
import unnamed.SidebarItem;
import unnamed.UriItemsCache;
import unnamed.WidgetSectionListener;

public class AppsAppWidgetProvider extends BroadcastReceiver {
    /**
     * View ids of the sixteen slots in slot order; slot j of the widget uses entry j.
     */
    static final int[] widgetImageIds = new int[]{

            R.id.id_1,
            R.id.id_2,
            R.id.id_3,
            R.id.id_4,
            R.id.id_5,
            R.id.id_6,
            R.id.id_7,
            R.id.id_8,
            R.id.id_9,
            R.id.id_10,
            R.id.id_11,
            R.id.id_12,
            R.id.id_13,
            R.id.id_14,
            R.id.id_15,
            R.id.id_16

    };

    /**
     * One listener per process, created on the first handled broadcast; volatile so other threads
     * see it once it is set.
     */
    static volatile WidgetSectionListener sharedHelper;

    /**
     * Asks the system for every widget id of this provider and updates them all with a fresh
     * provider instance; does nothing when none are placed.
     */
    public static void updateAllWidgets(Context context) {

        AppWidgetManager manager = AppWidgetManager.getInstance(context.getApplicationContext());
        int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context,
                AppsAppWidgetProvider.class));
        if (widgetIds.length > 0) {
            AppsAppWidgetProvider widgetProvider = new AppsAppWidgetProvider();
            widgetProvider.updateWidgets(context, manager, widgetIds);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean isKeyguardWidget(AppWidgetManager manager, int widgetId) {
        // Before API 16 there is no host category option, so every widget is treated as a
        // home-screen widget. A host that sets no category yields -1, which is not the keyguard
        // category.
        if (!LauncherApplication.HAS_SDK_16)
            return false;
        Bundle options = manager.getAppWidgetOptions(widgetId);
        int category = options.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);

        return category == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception from handling is logged at debug level instead of leaving the receiver,
        // including the NullPointerException from switching on a null action.
        try {
            handleIntent(context, intent);
        } catch (Exception e) {
            Log.d("AppsAppWidgetProvider", "error updating the widget", e);
        }
    }

    public void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE: {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context,
                        AppsAppWidgetProvider.class));
                updateWidgets(context, manager, widgetIds);
                break;

            }

        }

        // Registration runs after every action under the class lock, so only the first broadcast
        // in the process creates and adds the listener.
        synchronized (AppsAppWidgetProvider.class) {
            if (sharedHelper == null) {
                sharedHelper = new WidgetSectionListener(context);
                SidebarContentLoader.addListener(sharedHelper);
            }
        }
    }


    public void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        ContentResolver resolver = context.getContentResolver();
        UriItemsCache cache = UriItemsCache.getInstance();
        List<SidebarItem> items = cache.getItems(WidgetSectionListener.sectionUri);
        // While the cache has nothing for the section, no widget is touched and the section is
        // loaded; its WidgetSectionListener updates the widgets once it is.
        if (items == null) {
            DependencyMonitor.getInstance(context).reloadSection(WidgetSectionListener.sectionUri);
            return;
        }
        if (!items.isEmpty()) {

            // Copied before section items are removed, so the list held by the cache stays
            // unchanged.
            items = new ArrayList<>(items);
            Iterator<SidebarItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                SidebarItem item = iterator.next();
                if (item.isSectionItem()) {
                    iterator.remove();
                }
            }

        }
        Bitmap defaultBitmap = BitmapFactory
                .decodeResource(context.getResources(), android.R.drawable.sym_def_app_icon);

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            boolean keyguardWidget = false;
            if (LauncherApplication.HAS_SDK_16) {
                keyguardWidget = isKeyguardWidget(appWidgetManager, appWidgetId);
            }

            int layoutId = R.layout.widget_launcher_layout;
            if (keyguardWidget) {
                layoutId = R.layout.widget_keyguard_layout;
            }

            // Slots 0 to filledSlots-1 come from items and the rest get the add button; for
            // example, 5 items fill slots 0 to 4, and slots 5 to 15 get placeholders.
            int filledSlots = Math.min(16, items.size());
            RemoteViews views = new RemoteViews(context.getPackageName()
                    , layoutId);

            for (int j = 0; j < filledSlots; j++) {
                SidebarItem item = items.get(j);
                // An item with no external component id is an empty favorite: it shows the add
                // image and opens the picker for that item's id.
                if (item.externalId == null) {
                    views.setImageViewResource(widgetImageIds[j], R.drawable.sidebar_favorite_add);
                    Intent intent = FavoritePicker
                            .createIntent(item.id,
                                    "content://com.valvoria.appsi.appsplugin.all",
                                    "content://com.valvoria.appsi.appsplugin.favorites",
                                    "content://com.valvoria.appsi.appsplugin.icon/icon/",
                                    defaultBitmap);
                    // Using the slot index as request code keeps each slot's PendingIntent
                    // separate. Intents that differ only in extras would otherwise share one, and
                    // FLAG_UPDATE_CURRENT would make every such slot carry the last one's extras.
                    PendingIntent pending = PendingIntent.getActivity(
                            context,
                            j,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(widgetImageIds[j], pending);
                } else {
                    Bitmap bitmap = loadIcon(context, resolver, item);
                    views.setImageViewBitmap(widgetImageIds[j], bitmap);

                    Intent intent = new Intent();
                    // The external id is parsed as a flattened ComponentName, so a tap starts that
                    // activity directly.
                    intent.setComponent(ComponentName.unflattenFromString(item.externalId));
                    PendingIntent pending = PendingIntent.getActivity(
                            context,
                            j,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(widgetImageIds[j], pending);
                }
            }

            for (int j = filledSlots; j < 16; j++) {
                views.setImageViewResource(widgetImageIds[j], R.drawable.sidebar_favorite_add);

                // Empty trailing slots pass the slot index itself as the id.
                Intent intent = FavoritePicker
                        .createIntent(j,
                                "content://com.valvoria.appsi.appsplugin.all",
                                "content://com.valvoria.appsi.appsplugin.favorites",
                                "content://com.valvoria.appsi.appsplugin.icon/icon/",
                                defaultBitmap);
                PendingIntent pending = PendingIntent.getActivity(
                        context,
                        j,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(widgetImageIds[j], pending);
            }

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);

        }
    }

    /**
     * Requests the item's icon from the icon content provider at the system app icon size. The
     * external id is URI-encoded as the last path segment (for example, pkg/.Main becomes
     * pkg%2F.Main), and icon_width and icon_height are added as query parameters. Returns null
     * when the provider gives no stream or an IOException occurs; an opened stream is closed
     * either way.
     */
    private Bitmap loadIcon(Context context, ContentResolver resolver, SidebarItem item) {
        Uri base = Uri.parse("content://com.valvoria.appsi.appsplugin.icon/icon/");
        Uri query = Uri.withAppendedPath(base, Uri.encode(item.externalId));
        Resources resources = context.getResources();
        int appIconSize = (int) resources
                .getDimension(android.R.dimen.app_icon_size);
        query = query.buildUpon().appendQueryParameter(
                "icon_width",
                String.valueOf(appIconSize)
        ).appendQueryParameter("icon_height", String.valueOf(appIconSize)).build();

        try {
            InputStream is = resolver.openInputStream(query);
            if (is == null)
                return null;
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            Log.w("AppsAppWidgetProvider", "error", e);
        }
        return null;
    }
}
