/*
 * Drives a popup of sections and quick items that follows a drag started on a hotspot strip. show
 * fills the popup view, records the strip's side and offsets, places the hover point, displays the
 * popup through the popup layer, and returns itself to receive the remaining drag events.
 * onDragMoved turns strip-relative touch coordinates into screen positions using the offsets
 * stored by show, so show must come first. onDragFinished hides the popup, then acts on what was
 * under the finger: it opens the editor for a highlighted section, asks to delete a long-hovered
 * quick item, or launches the item through the sidebar callback.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.valvoria.appsi.DeleteQuickItemConfirmActivity;
import com.valvoria.appsi.FavoritesEditorActivity;
import com.valvoria.appsi.LauncherApplication;
import com.valvoria.appsi.PopupLayer;
import com.valvoria.appsi.plugins.PluginScanner.AppsiConfiguration;

import java.util.List;

public class QuickItemPopupController implements HotspotDragListener, LongHoverListener {

    private final WindowManager windowManager;
    private final PopupLayer popupLayer;
    private final SectionDragView popupView;
    private final Context context;
    private final SidebarActionCallback launcher;
    private boolean anchoredRight;
    private int verticalOffset;
    private int horizontalOffset;

    public QuickItemPopupController(Context context, PopupLayer layer, SidebarActionCallback sidebarActionCallback) {
        popupLayer = layer;
        // Intents and the popup view use the application context; the passed context only supplies
        // the window manager.
        this.context = context.getApplicationContext();
        popupView = new SectionDragView(this.context);
        popupView.setOnLongHoverListener(this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.launcher = sidebarActionCallback;
    }

    public static int getGestureAction(Context context, SwipeDirection direction, Hotspot hotspot) {
        // Returns 0 when the hotspot is disabled or the direction is none of the three handled;
        // otherwise returns the hotspot's action for that direction.
        int result = 0;
        PreferenceManager.getDefaultSharedPreferences(context);
        final boolean hotspotEnabled = hotspot.isEnabled();
        if (hotspotEnabled) {
            switch (direction) {
                case TO_CENTER:
                    result = hotspot.getCenterAction();
                    break;
                case UP:
                    result = hotspot.getUpAction();
                    break;
                case DOWN:
                    result = hotspot.getDownAction();
                    break;
            }
        }
        return result;
    }

    public HotspotDragListener show(HotspotStripView dropView, Uri datasetUri,
                             List<DatasetRecord> datasets, List<AppsiConfiguration> configurations,
                             int action, int x, int y) {
        popupView.setData(action == 2, datasets,
                configurations, datasetUri);
        anchoredRight = dropView.isRightSide();
        horizontalOffset = dropView.getHPos();
        verticalOffset = dropView.getVPos();
        // Runs before showView, so the popup appears with its hover already at the starting touch
        // point.
        onDragMoved(dropView, x, y);
        popupLayer.showView(popupView);
        return this;

    }

    @Override
    public void onDragMoved(HotspotStripView dropView, int x, int y) {
        final Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        // On the left side, the width plus the offset is added: a width of 720, an offset of -40
        // and x of 10 hover at 690. On the right side, x is used as is.
        int startX = anchoredRight ? 0 : width + horizontalOffset;
        int startY = verticalOffset;
        popupView.setHoverPosition(startX + x, startY + y);
    }

    @Override
    public void onDragFinished(HotspotStripView dropView, int x, int y, boolean cancelled) {
        // The popup is dismissed on every finish, cancelled or not, before anything is launched.
        popupView.cancelHover();
        popupLayer.hideView(popupView);
        // A highlighted section opens the editor only when released over the add hint and not
        // cancelled, and then no quick item is handled.
        if (popupView.isOverAddHint() && !cancelled) {
            final Uri uri = popupView.getHighlightedSection();

            if (uri != null) {
                Intent intent = new Intent(context, FavoritesEditorActivity.class);
                intent.setData(uri);
                LauncherApplication.launchIntentSafely(context, intent);
                return;
            }
        }
        // Also reached when released over the add hint with no section highlighted.
        final SidebarItem clickedQuickItem = popupView.getHighlightedQuickItem();

        if (clickedQuickItem != null && !cancelled) {
            // A long hover turns the release into a delete confirmation instead of a launch.
            if (popupView.isLongHovering()) {
                confirmDeleteQuickItem(clickedQuickItem);
                return;
            }

            // The component, external id and six extra data fields go to the callback, which
            // starts the action instead of this class.
            Intent intent = new Intent();
            intent.setComponent(clickedQuickItem.component);
            intent.putExtra("org.nickm.enlaunch.appsi.EXTRA_CLICKED_ID", clickedQuickItem.externalId);
            intent.putExtra("EXTRA_DATA", clickedQuickItem.extraData);
            intent.putExtra("EXTRA_DATA_1", clickedQuickItem.extraData1);
            intent.putExtra("EXTRA_DATA_2", clickedQuickItem.extraData2);
            intent.putExtra("EXTRA_DATA_3", clickedQuickItem.extraData3);
            intent.putExtra("EXTRA_DATA_4", clickedQuickItem.extraData4);
            intent.putExtra("EXTRA_DATA_5", clickedQuickItem.extraData5);

            launcher.startComponentAction(clickedQuickItem.component, intent);
        }

    }


    public void confirmDeleteQuickItem(SidebarItem item) {
        Intent i = new Intent(context, DeleteQuickItemConfirmActivity.class);
        i.putExtra("id", item.id);
        i.putExtra("target", item.url);
        // Required because the activity is started from the application context, not from an
        // activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }

}
