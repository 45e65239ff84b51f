/*
 * List adapter for the sidebar home items. It owns the EditorItem list, picks one of nine view
 * types per item and has ItemViewFactory build the views, padded by the shared item spacing.
 * Plugin callbacks find items by package name and field id, then rebind them or push new field
 * values. Outside compact mode, a handler re-posts a ten-minute periodic refresh of every item;
 * destroy cancels it, releases each item's connection and stops the widget host.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.valvoria.appsisupport.internal.FieldValues;
import com.valvoria.appsisupport.internal.HomePlugin;

import java.util.ArrayList;
import java.util.List;

public class HomeItemAdapter extends BaseAdapter implements HomePluginListener,
        RemoveListener {

    private Context context;
    /**
     * Items are kept in display order; positions in the view methods and in onRemove index into
     * this list, and getPlugins hands out the live list itself.
     */
    protected List<EditorItem> plugins = new ArrayList<>();

    private ItemViewFactory viewFactory;

    LayoutInflater inflater;

    /**
     * The prefs for the view
     */
    private SharedPreferences prefs;
    /**
     * Bound to the looper of the thread that builds the adapter, so the refresh runs on that
     * thread.
     */
    private Handler handler = new Handler();
    private boolean compactMode;
    private Runnable refreshTask = new RefreshRunnable( this );

    public HomeItemAdapter(Context context, int defaultCellMinHeight,
            boolean compactMode) {
        this.compactMode = compactMode;
        inflater = LayoutInflater.from(context);

        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.viewFactory = new ItemViewFactory(context, compactMode,
                defaultCellMinHeight);
        if (!compactMode) {
            // 10 * 60000 ms is ten minutes; in compact mode no refresh is scheduled here.
            handler.postDelayed( refreshTask, 10 * 60000 );
        }

        this.context = context;
        AdapterRegistry.register(this);
    }

    /**
     * Asks every item for a periodic update, then reschedules, so the refresh repeats every
     * ten minutes.
     */
    void refreshPlugins() {
        int count = plugins.size();
        for (int i = 0; i < count; i++) {
            EditorItem plugin = plugins.get(i);
            EditorItem.notifyItem(context, plugin, DashClockExtension.UPDATE_REASON_PERIODIC);
        }
        // Removing first keeps at most one refresh pending when this is called outside the
        // runnable.
        handler.removeCallbacks( refreshTask );
        handler.postDelayed( refreshTask, 10 * 60000 );
    }

    public void onResume(Context context) {
        int count = plugins.size();
        for (int i = 0;i < count; i++) {
            EditorItem plugin = plugins.get(i);
            // Only widget items with a host view are refreshed; DashClock items get no update on
            // resume.
            if (plugin.isWidget()) {
                if (plugin.hostView != null) {
                    plugin.refresh( context );
                }
            }
        }
    }

    /**
     * Starts the widget host, sends a screen-on update to DashClock items and refreshes widget
     * items that have a widget.
     */
    public void onShown(Context context) {
        // The widget host is started before any widget item refreshes.
        viewFactory.startWidgetHost();
        int count = plugins.size();
        for (int i = 0;i < count; i++) {
            EditorItem plugin = plugins.get(i);
            if (plugin.isDashClock()) {
                EditorItem.notifyItem( context, plugin, DashClockExtension.UPDATE_REASON_SCREEN_ON );
            } else {
                if (plugin.isWidget()) {
                    if (plugin.hostView != null) {
                        plugin.refresh( context );
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return plugins.size();
    }

    @Override
    public Object getItem(int position) {
        return getPlugin( position );
    }

    public EditorItem getPlugin(int position) {
        return plugins.get(position);
    }

    public EditorItem getEditorItem(int position) {
        return getPlugin(position);
    }

    /**
     * Drops the widget item with this app widget id from the list.
     */
    public void removeWidget(int appWidgetId) {
        // Only the first matching widget is removed; if none matches, the list stays unchanged.
        for (int i = 0; i < plugins.size(); i++) {
            EditorItem item = plugins.get(i);
            if (item.isWidget() && item.getAppWidgetId() == appWidgetId) {
                onRemove(i);
                return;
            }
        }
    }

    public void refresh(Context context) {
        onResume(context);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when an item before it is removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Nine types, 0 to 8, matching the values getItemViewType returns for known items.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        EditorItem item = plugins.get(position);
        // The result stays -1 for a non-widget item whose type is not 0, 4, 5, 6 or 7.
        int result = -1;
        if (item.isDashClock()) {
            result = 7;
        } else if (item.isProfile()) {
            result = 8;
        } else if (item.isWidget()) {
            // A widget uses type 0 only when it is expanded and compact mode is off. Example:
            // collapsed false with compactMode true gives 1.
            result = item.collapsed ? 1 : !compactMode ? 0 : 1;
        } else {
            switch (item.type) {
                case 0: {
                    result = 2;
                    break;
                }
                case 4: {
                    result = 3;
                    break;
                }
                case 5: {
                    result = 4;
                    break;
                }
                case 6: {
                    result = 5;
                    break;
                }
                case 7: {
                    result = 6;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EditorItem plugin = plugins.get(position);
        int type = getItemViewType(position);
        View result = viewFactory.getView(plugin, type, position, convertView, parent);
        // Spacing is read from prefs on every call and applied equally above and below, while left
        // and right padding are reset to zero.
        int padding = SidebarListAdapter.getItemSpacing(parent.getContext(), prefs);
        result.setPadding( 0, padding, 0, padding );
        return result;
    }

    @Override
    public void onRemove(int listid) {
        // listid is used as a list index; the item at that position is removed and let go of its
        // plugin connection.
        plugins.remove(listid).release();
        notifyDataSetChanged();
    }

    public void removePlugins(List<EditorItem> mPlugins) {
        // Matches by EditorItem equality and removes every matching entry; the removed items let go
        // of their plugin connections.
        for (EditorItem item : mPlugins) {
            item.release();
        }
        plugins.removeAll(mPlugins);
        notifyDataSetChanged();
    }

    public List<EditorItem> getPlugins() {
        return plugins;
    }

    public void addPlugin(EditorItem item) {
        plugins.add(item);
        notifyDataSetChanged();
    }

    public void notifyRowChanged(int index) {
        // This only asks the view factory to delete the widget view at this index; no data-set
        // change is signalled.
        viewFactory.deleteWidget(index);
    }

    /**
     * Stops the refresh, releases every item, then stops the widget host.
     */
    public void destroy() {
        // Cancelled first so that no refresh runs against released items.
        handler.removeCallbacks(refreshTask);
        int count = plugins.size();
        for (int i = 0;i < count; i++) {
            EditorItem item = plugins.get(i);
            // Released items stay in the list; only their connections end.
            item.release();
        }
        viewFactory.stopWidgetHost();
    }

    private EditorItem findPlugin(String packageName, int fieldId) {
        int count = plugins.size();
        for (int i = 0;i < count; i++) {
            EditorItem item = plugins.get(i);

            // The packageName passed in must not be null, since equals is called on it.
            if (item.fieldId == fieldId && packageName.equals(item.packageName)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onHomePluginsLoaded(String packageName, List<HomePlugin> plugins) {
        int pluginsSize = plugins.size();
        for (int i = 0; i < pluginsSize; i++) {
            HomePlugin plugin = plugins.get(i);

            EditorItem item = findPlugin(plugin.mPackageName, plugin.mFieldId);

            if (item != null) {
                item.bindPlugin( plugin );
            }
        }
    }

    @Override
    public void onFieldValuesChanged(String packageName, int fieldId,
                                     FieldValues fieldValues) {
        EditorItem item = findPlugin(packageName, fieldId);
        if (item != null) {
            // Only the first item with this package and field id receives the values.
            item.updateFieldValues(context, fieldValues);
        }
    }

    public void setPlugins(List<EditorItem> newItems) {
        // Copies the new items into the existing list; the caller's list is not kept. The items
        // dropped here let go of their plugin connections.
        for (EditorItem item : plugins) {
            item.release();
        }
        plugins.clear();
        plugins.addAll(newItems);
        notifyDataSetChanged();
    }
}
