/*
 * Builds and rebinds list rows for editor items, choosing the layout from a numeric view type.
 * Types 2, 4, 5 and 6 share the plain item view; 3 uses the profile style, 8 the internal item, 7
 * the dash clock item, 1 a collapsed widget row and 0 a hosted app widget. A passed convertView is
 * reused and only rebound, while a newly inflated view gets its drag handle setting once. Hosted
 * widgets go through a WidgetHost that this factory owns, and the caller turns its listening on
 * and off with startWidgetHost and stopWidgetHost.
 */
package unnamed;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.appsi.DashClockItemView;
import com.valvoria.appsi.HomeItemView;
import com.valvoria.appsi.HomeItemViewInternal;
import com.valvoria.appsi.R;
import com.valvoria.appsi.home.AppWidgetHostViewContainer;
import com.valvoria.appsi.home.CollapsedWidgetView;

public class ItemViewFactory {

    Context context;
    /**
     * Applied only when a view is inflated; a recycled view keeps the setting it was created with.
     */
    boolean showDragHandle;
    LayoutInflater inflater;
    SharedPreferences preferences;

    int itemLayoutRes;
    AppWidgetHost widgetHost;
    AppWidgetManager widgetManager;

    /**
     * dragHandleVisible controls the handle on every view this factory inflates. itemLayout must
     * inflate an AppWidgetHostViewContainer, because type 0 casts to it.
     */
    public ItemViewFactory(final Context context, boolean dragHandleVisible, int itemLayout) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        showDragHandle = dragHandleVisible;
        itemLayoutRes = itemLayout;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        widgetManager = AppWidgetManager.getInstance(context);
        // The host's onCreateView produces LongPressWidgetView instances.
        widgetHost = new WidgetHost(this, context, 138);
    }

    /**
     * Returns null for any view type not listed. convertView must have been produced for the same
     * type, because each binder casts it to its own view class.
     */
    public View getView(EditorItem item, int itemViewType, int position, View convertView, ViewGroup parent) {
        View result = null;
        switch (itemViewType) {
            case 8:
                result = bindInternalItem(item, convertView, parent);
                if (showDragHandle) {
                }
                break;
            case 2:
            case 4:
            case 5:
            case 6:
                result = bindItemView(item, convertView, parent);
                break;
            case 3:
                result = bindProfileItemView(item, convertView, parent);
                break;
            case 0:
                result = bindWidgetView(inflater, item, convertView, parent, itemViewType);
                break;
            case 1:
                result = bindCollapsedWidget(convertView, parent, item);
                break;
            case 7:
                result = bindDashClockItem(item, convertView, parent);
                break;
        }
        return result;
    }

    /**
     * Binds a collapsed widget
     *
     * @param v      the view to bind. May be null
     * @param parent the parent
     */
    private View bindCollapsedWidget(View v, ViewGroup parent, EditorItem item) {
        // The error text and the app logo are the fallbacks when the widget's provider cannot be
        // resolved.
        CharSequence text = context.getString(R.string.error_loading_widget);
        BitmapDrawable icon = null;

        if (v == null) {
            v = inflater.inflate(R.layout.widget_item_collapsed, parent, false);
            v.setBackgroundResource(R.drawable.list_selector_holo_light);

            if (!showDragHandle) {
                v.findViewById(R.id.drag_handle).setVisibility(View.GONE);
            }
        }

        float density = context.getResources().getDisplayMetrics().density;
        // A null info means no provider is found for the id, so the fallbacks are used.
        AppWidgetProviderInfo appWidgetInfo = widgetManager.getAppWidgetInfo(item.getAppWidgetId());
        if (appWidgetInfo != null) {
            ComponentName provider = appWidgetInfo.provider;

            try {
                ActivityInfo receiverInfo = context.getPackageManager().getReceiverInfo(provider, 0);
                ApplicationInfo applicationInfo = receiverInfo.applicationInfo;
                // Icons are centre-cropped to a 36 dp square, e.g. 108 px at density 3.
                int iconSize = (int) (36 * density);
                Resources resourcesForApplication = context.getPackageManager().getResourcesForApplication(applicationInfo);

                int iconRes = receiverInfo.icon;
                // A zero icon id means the receiver declares no icon, so the application's icon is
                // used instead.
                if (iconRes != 0) {
                    Bitmap src = BitmapFactory.decodeResource(resourcesForApplication, iconRes);
                    Bitmap cropped = BitmapApplication.createCenterCrop(src, iconSize, iconSize);
                    icon = new BitmapDrawable(resourcesForApplication, cropped);
                }
                if (icon == null) {
                    Bitmap src = BitmapFactory.decodeResource(resourcesForApplication, applicationInfo.icon);
                    Bitmap cropped = BitmapApplication.createCenterCrop(src, iconSize, iconSize);
                    icon = new BitmapDrawable(resourcesForApplication, cropped);
                }
                text = receiverInfo.loadLabel(context.getPackageManager());
            } catch (PackageManager.NameNotFoundException e) {
                // If the provider's package cannot be found, the error text and logo stay in place
                // and the failure is only logged.
                Log.w("HomeAdapter", "error getting provider info", e);
            }
        }

        Drawable logo = icon;
        if (logo == null) {
            logo = context.getResources().getDrawable(R.drawable.appsi_logo2);
        }

        ((CollapsedWidgetView) v).setText(text);
        ((CollapsedWidgetView) v).setDrawableLeft(logo);
        ((CollapsedWidgetView) v).setWidgetItem(item);
        return v;
    }

    /**
     * A newly inflated view gets the drag handle setting once. Every call rebinds the item using
     * the parent's current width.
     */
    private View bindInternalItem(EditorItem item, View v, ViewGroup parent) {
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.homeitem_internal, parent, false);
            ((HomeItemViewInternal) v).setDragHandleVisible(showDragHandle);
        }

        ((HomeItemViewInternal) v).updateItem(item, parent.getWidth());

        return v;
    }

    /**
     * Shared by view types 2, 4, 5 and 6.
     */
    private View bindItemView(EditorItem item, View v, ViewGroup parent) {
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.homeitem_view, parent, false);
            ((HomeItemView) v).setDragHandleVisible(showDragHandle);
        }
        ((HomeItemView) v).updateItem(item, parent.getWidth());
        return v;
    }

    /**
     * Same pattern as bindItemView, but with the profile-style layout; it is still bound as a
     * HomeItemView.
     */
    private View bindProfileItemView(EditorItem item, View v, ViewGroup parent) {
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.homeitem_profilestyle_view, parent, false);
            ((HomeItemView) v).setDragHandleVisible(showDragHandle);
        }
        ((HomeItemView) v).updateItem(item, parent.getWidth());
        return v;
    }

    private View bindDashClockItem(EditorItem item, View v, ViewGroup parent) {
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashclock_item_view, parent, false);
            ((DashClockItemView) v).setDragHandleVisible(showDragHandle);
        }
        ((DashClockItemView) v).updateItem(item, parent.getWidth());
        return v;
    }

    /**
     * The container is given the widget manager and host only when it is first inflated. It is
     * rebound to the item on every call.
     */
    private View bindWidgetView(LayoutInflater inflater, EditorItem item, View v, ViewGroup parent, int viewType) {
        if (v == null) {
            v = inflater.inflate(itemLayoutRes, parent, false);
            ((AppWidgetHostViewContainer) v).setAppWidgetManager(widgetManager);
            ((AppWidgetHostViewContainer) v).setAppWidgetHost(widgetHost);
        }

        ((AppWidgetHostViewContainer) v).bindWidget(item);
        return v;
    }

    public void startWidgetHost() {
        // The host must be listening for hosted widgets to receive updates; pair this with
        // stopWidgetHost.
        widgetHost.startListening();
    }

    public void deleteWidget(int widgetId) {
        // Releases a widget id allocated from this host.
        widgetHost.deleteAppWidgetId(widgetId);
    }

    public void stopWidgetHost() {
        widgetHost.stopListening();
    }
}
