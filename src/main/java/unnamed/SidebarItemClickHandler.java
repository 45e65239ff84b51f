/*
 * Turns taps and long presses on sidebar rows into actions. On an extension page that shows home
 * items, a position maps to an editor item from the widget adapter; a tap sends a pending intent,
 * starts a launch intent or opens a widget, and a long press offers settings, options or refresh
 * actions. On other pages the row's SidebarItem tag is used; a tap sends its component and extras
 * to the SidebarActionCallback, and a long press lists the page's plugin actions that match the
 * item's mask. While contextual mode is on, taps change the pending item or dismiss the menu
 * instead of launching, and the overflow menu reports selection and dismissal back here.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;

import com.valvoria.appsi.R;
import com.valvoria.appsi.Sidebar;
import com.valvoria.appsi.Sidebar.HomeItemContextualAction;
import com.valvoria.appsi.home.HomeContentProvider;
import com.valvoria.appsi.plugins.PluginScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles clicks and long clicks on sidebar items and their contextual actions
 */
public class SidebarItemClickHandler implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ContextualActionListener {

    /**
     * The home item a contextual action is pending for
     */
    EditorItem pendingItem;

    /**
     * The id of the dashclock settings contextual action
     */
    final int actionDashclockSettings;

    /**
     * The id of the remove widget contextual
     * action
     */
    final int actionRemoveFromHome;

    /**
     * Ids 1 to 4 set in the constructor are the case labels that performDashclockAction switches
     * on.
     */
    final int actionHomePluginOptions;

    final int actionRefresh;

    /**
     * The plugin item a contextual action is pending for
     */
    private SidebarItem pendingTag;

    /**
     * True from a long press that shows a menu until dismissal or closeContextualMode; while true,
     * long presses are refused and taps do not launch anything.
     */
    private boolean contextualActive;

    /**
     * The current position of the checked item
     */
    private int checkedPosition;

    final Sidebar sidebar;

    public SidebarItemClickHandler(Sidebar sidebar) {
        this.sidebar = sidebar;
        checkedPosition = AdapterView.INVALID_POSITION;
        actionDashclockSettings = 1;
        actionRemoveFromHome = 2;
        actionHomePluginOptions = 3;
        actionRefresh = 4;
    }

    /**
     * Returns true only when a non-empty action list was shown; otherwise the long press is left
     * unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        SidebarPage currentPage = sidebar.getCurrentPage();
        if (currentPage == null) {
            return false;
        }

        // A second long press while the menu is open is not consumed, so the first pending item
        // stays.
        if (contextualActive) {
            return false;
        }

        List<ContextualItem> actionItems = null;
        Context context = parent.getContext();
        // Same condition as in onItemClick, so a position stands for the same item in both paths.
        if (currentPage.isExtensionPage && sidebar.homeItemsShown) {
            pendingItem = sidebar.widgetAdapter.getEditorItem(position);
            actionItems = buildDashclockActions(context, pendingItem);
        } else {
            // The row tag has to be a SidebarItem; pendingTag is set even when no actions come of
            // it.
            pendingTag = (SidebarItem) view.getTag();
            actionItems = buildActionsFor(pendingTag);
        }
        // Both null and empty lists leave contextual mode off.
        if (actionItems != null && !actionItems.isEmpty()) {
            Sidebar.getOverflowMenu(sidebar).showContextualActions(sidebar.actionBarView, actionItems, this);
            contextualActive = true;
            // Single choice mode lets the pressed row show as checked while the menu is open;
            // onContextualActionsDismissed switches it back to none.
            Sidebar.getListView(sidebar).setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            Sidebar.getListView(sidebar).setItemChecked(position,true);
            checkedPosition = position;
            return true;
        }
        return false;
    }

    /**
     * This method is called when a contextual action has been selected. The contextualItem
     * is the item in the OverflowMenu.
     * @param contextualItem The item in the overflow menu that was selected
     */
    @Override
    public void onContextualActionSelected(int position, ContextualItem contextualItem) {
        SidebarPage currentPage = sidebar.getCurrentPage();
        if (currentPage == null) {
            return;
        }
        SidebarActionCallback sidebarListener = sidebar.sidebarListener;
        // Extension page selections are handled locally and clear pendingItem without building any
        // component intent.
        if (currentPage.isExtensionPage) {
            performDashclockAction(contextualItem);
            // An action whose isEnabled is false ends through finishAction; an enabled one only
            // dismisses the menu.
            if (!contextualItem.action.isEnabled()) {
                sidebarListener.finishAction();
            } else {
                Sidebar.getOverflowMenu(sidebar).dismiss(sidebar.actionBarView);
            }
            pendingItem = null;
            return;
        }
        // The tag captured by the long press, or by the last tap in contextual mode.
        SidebarItem item = pendingTag;
        if (!contextualItem.action.isEnabled()) {
            sidebarListener.finishAction();
        } else {
            Sidebar.getOverflowMenu(sidebar).dismiss(sidebar.actionBarView);
        }

        // Same extras as a plain tap, plus the contextual flag, the row id and the chosen action's
        // id.
        Intent data = new Intent();
        data.setComponent(item.component);
        data.putExtra("org.nickm.enlaunch.appsi.EXTRA_CLICKED_ID", item.externalId);
        data.putExtra("org.nickm.enlaunch.appsi.IS_CONTEXTUAL_ACTION", true);
        data.putExtra("_id", item.id);
        data.putExtra("EXTRA_DATA", item.extraData);
        data.putExtra("EXTRA_DATA_1", item.extraData1);
        data.putExtra("EXTRA_DATA_2", item.extraData2);
        data.putExtra("EXTRA_DATA_3", item.extraData3);
        data.putExtra("EXTRA_DATA_4", item.extraData4);
        data.putExtra("EXTRA_DATA_5", item.extraData5);
        // The id shares at least one bit with the item's actionMask, because buildPluginActions
        // keeps only such actions.
        data.putExtra("ACTION_MASK", contextualItem.action.getActionId());

        sidebarListener.startComponentAction(item.component,
                data);
    }

    /**
     * Switches on the item id; settings and remove return without broadcasting, plugin options and
     * refresh reach the update broadcast, and any other id returns.
     */
    private void performDashclockAction(final ContextualItem contextualItem) {
        if (pendingItem == null) return;
        switch (contextualItem.id) {
            case 1:
                // Reads the same prefs key that buildDashclockActions checked for null and for
                // export before it offered this entry.
                String settingsActivity = pendingItem.getDashclockPrefs(
                        sidebar.getContext()).getString("settingsActivity");

                ComponentName cn = new ComponentName(pendingItem.packageName, settingsActivity);

                Intent intent = new Intent();
                intent.setComponent(cn);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.google.android.apps.dashclock.extra.FROM_DASHCLOCK_SETTINGS",
                        true);
                // A failure to start is logged, and the method still returns without a broadcast.
                try {
                    sidebar.getContext().startActivity(intent);
                } catch (Exception e) {
                    Log.e("Sidebar", "error opening config for dashclock item", e);
                }
                // no update broadcast for the settings action
                return;
            case 2:
                // The cast to HomeContentProvider works only with a provider running in this
                // process, since getLocalContentProvider returns null otherwise.
                ContentProviderClient client = sidebar.getContext().getContentResolver()
                        .acquireContentProviderClient(HomeContract.CONTENT_URI);
                HomeContentProvider provider = (HomeContentProvider) client
                        .getLocalContentProvider();
                int widgetId = pendingItem.getWidgetId();
                sidebar.widgetAdapter.removeWidget(widgetId);

                // The widget leaves the adapter first and then the stored rows for its id are
                // deleted; the client is released afterwards.
                provider.deleteByWidgetId(widgetId);
                client.release();
                // no update broadcast for a removed item
                return;
            case 3:
                ComponentName component = pendingItem.getHomePluginComponent(sidebar.getContext());

                Intent i = new Intent();
                i.setComponent(component);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    sidebar.getContext().startActivity(i);
                } catch (Exception e) {
                    Log.e("Sidebar", "error opening config for dashclock item", e);
                }
                break;
            // Refresh does nothing in the switch; only the broadcast below runs.
            case 4:
                break;
            default:
                return;
        }
        // The update is sent for the pending item's package and widget id, with the last argument
        // true.
        DependencyMonitor.sendUpdateBroadcast(sidebar.getContext(), pendingItem.packageName,
                pendingItem.widgetId, true);
    }


    /**
     * Returns an empty list rather than null for a missing or extension page; otherwise each
     * action whose id shares a bit with actionMask is kept, with its index as the id. A mask of
     * 0b0101 keeps ids 1 and 4 and drops 2.
     */
    private List<ContextualItem> buildPluginActions(SidebarItem item) {
        List<ContextualItem> actionItems = null;
        SidebarPage currentPage = sidebar.getCurrentPage();
        if (currentPage == null || currentPage.isExtensionPage) {
            actionItems = Collections.emptyList();
        } else {
            List<PluginScanner.ContextualAction> actions = currentPage.configuration.getContextualActions();
            int mask = item.actionMask;
            int count = actions.size();
            actionItems = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                PluginScanner.ContextualAction action = actions.get(i);
                if ((action.getActionId() & mask) == 0) continue;

                ContextualItem contextualItem = new ContextualItem();
                contextualItem.action = action;
                contextualItem.id = i;
                actionItems.add(contextualItem);
            }
        }
        return actionItems;
    }

    /**
     * Returns null when the item is neither kind, or when its settings activity is missing,
     * unknown or not exported. A settings item gets one entry, and a home plugin gets an options
     * entry only if it names a component, plus refresh in every case.
     */
    private List<ContextualItem> buildDashclockActions(Context context, EditorItem item) {
        List<ContextualItem> actionItems = null;
        if (item.isDashclockItem()) {
            // a dashclock item
            final String settingsActivity = item.getDashclockPrefs(context).getString("settingsActivity");
            if (settingsActivity == null) return null;
            final ComponentName cn = new ComponentName(
                    pendingItem.packageName,
                    settingsActivity);
            try {
                PackageManager manager = context.getPackageManager();
                ActivityInfo activityInfo = manager.getActivityInfo(cn, 0);
                // An activity that is not exported cannot be started from another application, so
                // no entry is offered.
                if (!activityInfo.exported) {
                    return null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("Sidebar", "DashClock extension settings activity does not exist?", e);
                return null;
            }

            actionItems = new ArrayList<>();

            ContextualItem contextualItem = new ContextualItem();
            contextualItem.id = actionDashclockSettings;
            contextualItem.action = new HomeItemContextualAction(context, R.string.extension_options,
                    R.drawable.ic_menu_preferences, false);
            actionItems.add(contextualItem);
        } else if (item.isHomePlugin()) {
            ComponentName cn = item.getHomePluginComponent(context);
            actionItems = new ArrayList<>();
            ContextualItem contextualItem;
            if (cn != null) {
                contextualItem = new ContextualItem();
                contextualItem.id = actionHomePluginOptions;
                contextualItem.action = new HomeItemContextualAction(context, R.string.home_plugin_options,
                        R.drawable.ic_menu_preferences, false);
                actionItems.add(contextualItem);
            }
            contextualItem = new ContextualItem();
            contextualItem.id = actionRefresh;
            contextualItem.action = new HomeItemContextualAction(context, R.string.refresh, R.drawable.ic_menu_refresh, true);
            actionItems.add(contextualItem);

        }
        return actionItems;
    }

    /**
     * Section items and a missing sidebarListener both give null, which onItemLongClick treats as
     * no actions.
     */
    private List<ContextualItem> buildActionsFor(SidebarItem item) {
        List<ContextualItem> actionItems = null;

        if (!item.isSectionItem() && sidebar.sidebarListener != null) {
            // we can only add actions to the ones that are clickable
            // and have a sidebar listener
            actionItems = buildPluginActions(item);
        }
        return actionItems;
    }

    @Override
    public void onContextualActionsDismissed() {
        pendingTag = null;
        contextualActive = false;
        // The list's own checked position is used, because the position stored at long press is
        // not read here.
        int position = Sidebar.getListView(sidebar).getCheckedItemPosition();
        if (position != ListView.INVALID_POSITION) {
            // we know that this view is currently visible since it was just selected
            // so we can get it here
            int listPosition = position - Sidebar.getListView(sidebar).getFirstVisiblePosition();
            if (listPosition < Sidebar.getListView(sidebar).getChildCount()) {
                View checkedItem = Sidebar.getListView(sidebar).getChildAt(listPosition);
                if (checkedItem instanceof Checkable) {
                    ((Checkable) checkedItem).setChecked(false);
                }
            }
        }
        // Choices are cleared before the mode goes back to none, so no row stays checked.
        Sidebar.getListView(sidebar).clearChoices();
        Sidebar.getListView(sidebar).setChoiceMode(ListView.CHOICE_MODE_NONE);
        checkedPosition = AdapterView.INVALID_POSITION;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SidebarPage currentPage = sidebar.getCurrentPage();
        if (currentPage == null) {
            // nothing to do
            return;
        }
        if (currentPage.isExtensionPage && sidebar.homeItemsShown) {
            EditorItem item = sidebar.widgetAdapter.getEditorItem(position);
            handleHomeItemClick(item, position);
        } else {
            handleItemClick(view);
        }
    }

    /**
     * In contextual mode, tapping the pending item dismisses the menu, and tapping another item
     * makes it pending and rebuilds the menu, or dismisses it when there are no actions.
     */
    private void handleHomeItemClick(EditorItem item, int position) {
        if (contextualActive) {
            if (item == pendingItem) {
                Sidebar.getOverflowMenu(sidebar).dismiss(sidebar.actionBarView);
            } else {
                pendingItem = item;
                List<ContextualItem> actionItems = buildDashclockActions(sidebar.getContext(),
                        item);
                if (actionItems != null && !actionItems.isEmpty()) {
                    Sidebar.getOverflowMenu(sidebar).showContextualActions(sidebar.actionBarView,
                            actionItems, this);
                } else {
                    Sidebar.getOverflowMenu(sidebar).dismiss(sidebar.actionBarView);
                }
            }
            return;
        }
        // not in contextual mode...
        PendingIntent intent = null;
        // The view type picks the path: 1 opens a widget, 2 to 6 send the pending intent, 7 starts
        // the launch intent, and other types do nothing.
        int type = sidebar.widgetAdapter.getItemViewType(position);
        switch (type) {
            case 1: {
                // widget item
                sidebar.openWidget(item);
            }
            break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                intent = item.pendingIntent;
                // A missing pending intent returns without closing the sidebar.
                if (intent == null) return;
                try {
                    intent.send();
                } catch (PendingIntent.CanceledException e) {
                    // A canceled intent is logged, and the sidebar still closes for types other
                    // than 4.
                    Log.w("Sidebar", "error starting intent", e);
                }
                // don't close the sidebar for items of type 4
                if (type != 4) {
                    sidebar.closeSidebar();
                }
            }
            break;
            case 7: {
                Intent launchIntent = item.launchIntent;
                if (launchIntent == null) return;
                // addFlags changes the item's own Intent object, so the flag stays on it for later
                // taps.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    sidebar.getContext().startActivity(launchIntent);
                    // The sidebar closes only after a successful start.
                    sidebar.closeSidebar();
                } catch (Exception e) {
                    Log.w("Sidebar", "error starting intent", e);
                }
            }
            break;
        }
    }

    /**
     * Handles a click on the item with the given tag. No checks are done here,
     * we assume the tag is valid.
     *
     * @param view the view that was clicked
     */
    private void handleItemClick(View view) {
        SidebarItem tag = (SidebarItem) view.getTag();
        if (contextualActive) {
            if (tag == pendingTag) {
                Sidebar.getOverflowMenu(sidebar).dismiss(sidebar.actionBarView);
            } else {
                // buildPluginActions returns a list in every case, so isEmpty needs no null check
                // here.
                List<ContextualItem> actionItems = buildPluginActions(tag);
                pendingTag = tag;

                if (!actionItems.isEmpty()) {
                    Sidebar.getOverflowMenu(sidebar).showContextualActions(sidebar.actionBarView,
                            actionItems, this);
                } else {
                    Sidebar.getOverflowMenu(sidebar).dismiss(sidebar.actionBarView);
                }
            }
            return;
        }
        // This check runs after the contextual branch, so in contextual mode a section item can
        // still become pendingTag.
        if (tag.isSectionItem()) {
            // section items have nothing to start
            return;
        }

        SidebarActionCallback callback = sidebar.sidebarListener;
        // fetch the component and send the intent
        sidebar.closeSidebar();
        if (callback != null) {

            // Same component and extras as the contextual path, but without the contextual flag,
            // row id and action mask.
            Intent data = new Intent();
            data.setComponent(tag.component);
            data.putExtra("org.nickm.enlaunch.appsi.EXTRA_CLICKED_ID", tag.externalId);

            data.putExtra("EXTRA_DATA", tag.extraData);
            data.putExtra("EXTRA_DATA_1", tag.extraData1);
            data.putExtra("EXTRA_DATA_2", tag.extraData2);
            data.putExtra("EXTRA_DATA_3", tag.extraData3);
            data.putExtra("EXTRA_DATA_4", tag.extraData4);
            data.putExtra("EXTRA_DATA_5", tag.extraData5);
            callback.startComponentAction(tag.component, data);
        }
    }

    /**
     * Dismisses the menu and turns contextual mode off; pendingItem and the list's checked choices
     * are left as they are.
     */
    public void closeContextualMode() {
        Sidebar.getOverflowMenu(sidebar).dismiss(sidebar.actionBarView);
        Sidebar.getListView(sidebar).setChoiceMode(ListView.CHOICE_MODE_NONE);
        contextualActive = false;
        pendingTag = null;
    }
}
