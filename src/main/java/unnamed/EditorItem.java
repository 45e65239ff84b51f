package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.valvoria.appsisupport.internal.FieldValues;
import com.valvoria.appsisupport.internal.HomePlugin;

/**
 * One item of the home page: a home plugin tile, an app widget or a DashClock extension. The
 * internal welcome card is a home plugin tile of type 3001. Items are compared by identity.
 */
public class EditorItem {

    /** Values of the DISPLAY_TYPE_ID column (1 is fixed by the provider); ITEM_TYPE_ID holds type. */
    static final int KIND_HOME_PLUGIN = 0;
    static final int KIND_WIDGET = 1;
    static final int KIND_DASHCLOCK = 2;

    public long id = -1;
    int kind = KIND_HOME_PLUGIN;
    int position;

    /** The display type of a home plugin tile: 0, 4, 5, 6, 7 or 3001 (welcome). */
    public int type;
    /** The content view of an internal item, inflated once and reused. */
    public View view;
    public CharSequence title;
    public CharSequence subtitle;
    public Bitmap image;
    public String count;
    public int color;
    public int alpha = 255;
    /** The icon of the item. */
    public Bitmap iconBitmap;
    /** The small badge drawn at the end of the row. */
    public Bitmap bitmap;

    public int appWidgetId;
    /** The id the item's source knows it by: the field id of a tile, else the app widget id. */
    public int widgetId;
    public boolean collapsed;
    public int rows;
    public int autoAdvanceViewId;
    public AppWidgetHostView hostView;
    public boolean advanceNotified;

    public int fieldId;
    public String packageName;
    public String className;
    ComponentName settingsComponent;
    int iconResId;

    public PendingIntent pendingIntent;
    public Intent launchIntent;

    private boolean loaded;
    private boolean bindFailed;
    private HomePluginConnection connection;
    private ItemChangeListener listener;
    private Selectable changeListener;

    public static EditorItem fromPlugin(HomePlugin plugin) {
        EditorItem item = new EditorItem();
        item.kind = KIND_HOME_PLUGIN;
        item.packageName = plugin.mPackageName;
        item.fieldId = plugin.mFieldId;
        item.widgetId = plugin.mFieldId;
        item.type = plugin.mDisplayType;
        item.subtitle = plugin.mDisplayName;
        item.iconResId = plugin.mIconResId;
        item.settingsComponent = plugin.mSettingsComponentName;
        return item;
    }

    public static EditorItem fromEntry(ExtensionEntry entry) {
        EditorItem item = new EditorItem();
        item.kind = KIND_DASHCLOCK;
        item.packageName = entry.packageName;
        item.className = entry.className;
        item.title = entry.label;
        return item;
    }

    public static EditorItem createWidgetItem(long id, int appWidgetId, boolean collapsed,
            int rows) {
        EditorItem item = new EditorItem();
        item.id = id;
        item.init(0, appWidgetId, collapsed, rows);
        return item;
    }

    /**
     * Reads the item in the cursor's current row (the columns written by fillValues).
     */
    static EditorItem fromCursor(Cursor c) {
        EditorItem item = new EditorItem();
        item.id = c.getLong(c.getColumnIndexOrThrow(HomeContract._ID));
        item.kind = c.getInt(c.getColumnIndexOrThrow(HomeContract.DISPLAY_TYPE_ID));
        item.position = c.getInt(c.getColumnIndexOrThrow(HomeContract.POSITION));
        item.appWidgetId = c.getInt(c.getColumnIndexOrThrow(HomeContract.APP_WIDGET_ID));
        item.packageName = c.getString(c.getColumnIndexOrThrow(HomeContract.PACKAGE_NAME));
        item.className = c.getString(c.getColumnIndexOrThrow(HomeContract.CLASS_NAME));
        item.fieldId = c.getInt(c.getColumnIndexOrThrow(HomeContract.FIELD_ID));
        item.type = c.getInt(c.getColumnIndexOrThrow(HomeContract.ITEM_TYPE_ID));
        item.collapsed = c.getInt(c.getColumnIndexOrThrow(HomeContract.COLLAPSED)) != 0;
        item.rows = c.getInt(c.getColumnIndexOrThrow(HomeContract.ROWS));
        item.widgetId = item.kind == KIND_HOME_PLUGIN ? item.fieldId : item.appWidgetId;
        return item;
    }

    /**
     * Starts the item's data source: a tile asks its plugin for its values, a DashClock item binds
     * its extension and asks for an update.
     */
    public static void load(Context context, EditorItem item, int flags) {
        item.loaded = true;
        if (item.isHomePlugin()) {
            if (item.iconBitmap == null && item.iconResId != 0) {
                item.iconBitmap = item.loadBitmap(context, item.iconResId);
            }
            AdapterRegistry.getPluginAdapter(context, item.packageName)
                    .requestFieldValues(item.fieldId);
        } else if (item.isDashClock()) {
            if (item.connection == null) {
                item.connection = new HomePluginConnection(context, item);
            }
            item.connection.requestUpdate(DashClockExtension.UPDATE_REASON_INITIAL);
        }
    }

    public static void rebind(Context context, EditorItem item, int flags) {
        load(context, item, flags);
    }

    /**
     * Asks the item's source for fresh data; reason is a DashClock update reason.
     */
    public static void notifyItem(Context context, EditorItem item, int reason) {
        if (item.isDashClock()) {
            if (item.connection != null) {
                item.connection.requestUpdate(reason);
            }
        } else if (item.isHomePlugin()) {
            AdapterRegistry.getPluginAdapter(context, item.packageName)
                    .requestFieldValues(item.fieldId);
        }
    }

    /**
     * Makes this an app widget item at the given position.
     */
    public void init(int pos, int appWidgetId, boolean collapsed, int rows) {
        this.kind = KIND_WIDGET;
        this.position = pos;
        this.appWidgetId = appWidgetId;
        this.widgetId = appWidgetId;
        this.collapsed = collapsed;
        this.rows = rows;
    }

    public void update(boolean collapsed, int rows) {
        this.collapsed = collapsed;
        this.rows = rows;
    }

    public void fillValues(int pos, ContentValues values) {
        position = pos;
        values.put(HomeContract.POSITION, pos);
        values.put(HomeContract.DISPLAY_TYPE_ID, kind);
        values.put(HomeContract.APP_WIDGET_ID, appWidgetId);
        values.put(HomeContract.PACKAGE_NAME, packageName);
        values.put(HomeContract.CLASS_NAME, className);
        values.put(HomeContract.FIELD_ID, fieldId);
        values.put(HomeContract.ITEM_TYPE_ID, type);
        values.put(HomeContract.COLLAPSED, collapsed ? 1 : 0);
        values.put(HomeContract.ROWS, rows);
    }

    public boolean isEditable() {
        return isWidget();
    }

    public boolean isWidget() {
        return kind == KIND_WIDGET;
    }

    public boolean isDashClock() {
        return kind == KIND_DASHCLOCK;
    }

    public boolean isDashclockItem() {
        return isDashClock();
    }

    public boolean isHomePlugin() {
        return kind == KIND_HOME_PLUGIN;
    }

    /** The internal welcome card. */
    public boolean isProfile() {
        return isHomePlugin() && type == 3001;
    }

    /** Tiles of type 4 show an image, a title and a subtitle. */
    public boolean isSummary() {
        return type == 4;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isInitialized() {
        return isLoaded();
    }

    public boolean canRebind() {
        return !bindFailed;
    }

    public boolean hasCount() {
        return !TextUtils.isEmpty(count);
    }

    public boolean hasColor() {
        return color != 0;
    }

    public boolean hasSecondLine() {
        return title != null;
    }

    public boolean isAlwaysCollapsed() {
        return collapsed;
    }

    public int getRowCount() {
        return rows;
    }

    public int getSizeLevel() {
        return getRowCount();
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public int getWidgetId() {
        return getAppWidgetId();
    }

    public void setListener(ItemChangeListener listener) {
        this.listener = listener;
    }

    public void addListener(ItemChangeListener listener) {
        setListener(listener);
    }

    public void setChangeListener(Selectable listener) {
        this.changeListener = listener;
    }

    /**
     * Takes the scanned description of this tile.
     */
    public void bindPlugin(HomePlugin plugin) {
        settingsComponent = plugin.mSettingsComponentName;
        iconResId = plugin.mIconResId;
        if (subtitle == null) {
            subtitle = plugin.mDisplayName;
        }
        notifyListener();
    }

    public void updateFieldValues(Context context, FieldValues values) {
        if (values.mText != null) {
            subtitle = values.mText;
        }
        count = values.mAmount;
        pendingIntent = values.mIntent;
        if (values.mLeftImageResId != 0) {
            iconBitmap = loadBitmap(context, values.mLeftImageResId);
        }
        notifyListener();
    }

    /**
     * Shows the data a DashClock extension published.
     */
    public void publishData(Context context, ExtensionData data) {
        if (data == null) return;
        title = data.expandedTitle() != null ? data.expandedTitle() : data.status();
        subtitle = data.expandedBody();
        launchIntent = data.clickIntent();
        if (data.icon() != 0) {
            iconBitmap = loadBitmap(context, data.icon());
        }
        notifyListener();
    }

    public void handleBindFailure(Context context) {
        bindFailed = true;
        connection = null;
        notifyListener();
    }

    /**
     * Tells the widget view showing this item that it changed.
     */
    public void refresh(Context context) {
        if (changeListener != null) {
            changeListener.onWidgetItemChanged(this);
        }
    }

    /**
     * Unbinds the item's extension and drops its observers.
     */
    public void release() {
        if (connection != null) {
            connection.release();
            connection = null;
        }
        loaded = false;
    }

    /**
     * The meta-data of the DashClock extension's service (e.g. "settingsActivity"); never null.
     */
    public Bundle getDashclockPrefs(Context context) {
        try {
            ServiceInfo info = context.getPackageManager().getServiceInfo(
                    new ComponentName(packageName, className), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no such extension any more
        }
        return new Bundle();
    }

    /**
     * The settings activity of this home plugin tile, or null.
     */
    public ComponentName getHomePluginComponent(Context context) {
        if (settingsComponent != null) {
            return settingsComponent;
        }
        return HomePluginRegistry.getInstance(context).findSettingsComponent(packageName, fieldId);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onItemChanged(this);
        }
    }

    /**
     * Decodes a drawable resource of the item's package, or null.
     */
    private Bitmap loadBitmap(Context context, int resId) {
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            return BitmapFactory.decodeResource(res, resId);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
