/*
 * setHotspots builds one strip view per Hotspot, show adds the strips to the window manager and
 * registers the flash receiver, hide undoes both, and updateSize lays the strips out again while
 * they are shown. The shown and receiverRegistered flags keep each add paired with one remove and
 * each register paired with one unregister. A drag on a strip goes through canStartDrag and then
 * startDrag, which returns the listener that gets the drag's moves and its finish; endDrag then
 * resets the delegate. The swyper path needs setDatasets and setConfigurations to have been called
 * first.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.valvoria.appsi.Appsi;
import com.valvoria.appsi.PopupLayer;
import com.valvoria.appsi.plugins.PluginScanner;
import com.valvoria.appsi.swyper.SwypeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts one edge strip (HotspotStripView) on screen for each stored hotspot and turns a swipe on a
 * strip into its action: 0 sidebar, 1 recents, 2 favorites, 3 swyper, 4 search. While the swyper
 * is shown, this controller is also its drag listener.
 */
public class SidebarController extends SidebarWindow implements HotspotCallback, HotspotDragListener {

    private final Context context;
    private final HotspotDelegate delegate;
    private final PopupLayer popupLayer;
    private final WindowManager windowManager;
    private final SharedPreferences preferences;
    private final List<HotspotStripView> views = new ArrayList<HotspotStripView>();
    /**
     * Built with this controller; it is registered on the first show and unregistered in hide.
     */
    private final SidebarFlashReceiver flashReceiver = new SidebarFlashReceiver(this);
    private boolean receiverRegistered;
    private boolean shown;
    /**
     * Starts from pref_sidebar_haptic_feedback (default true) and is copied to each strip that
     * setHotspots builds.
     */
    private boolean vibrateOnTouch;
    /**
     * Until both lists are set, a swyper swipe shows nothing and showSwyper returns null.
     */
    private List<DatasetRecord> datasets;
    private List<PluginScanner.AppsiConfiguration> configurations;
    private SwypeLayout swypeLayout;
    /**
     * Hotspot of the current swyper drag; onDragFinished opens its sidebar for the selected uri.
     */
    private Hotspot swypeHotspot;

    public SidebarController(Appsi appsi, HotspotDelegate delegate, PopupLayer popupLayer) {
        super(appsi);
        this.context = appsi;
        this.delegate = delegate;
        this.popupLayer = popupLayer;
        windowManager = (WindowManager) appsi.getSystemService(Context.WINDOW_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(appsi);
        vibrateOnTouch = preferences.getBoolean("pref_sidebar_haptic_feedback", true);
    }

    @Override
    public void setHotspots(List<Hotspot> hotspots) {
        // Old strips leave the screen before the list is dropped, else they would stay attached
        // with no reference. shown is then false, so the new strips appear only on the next show.
        removeStrips();
        views.clear();
        for (Hotspot hotspot : hotspots) {
            HotspotStripView view = new HotspotStripView(context);
            view.setCallback(this);
            view.setConfiguration(hotspot);
            view.setVibrateOnTouch(vibrateOnTouch);
            views.add(view);
        }
    }

    @Override
    public void setDatasets(List<DatasetRecord> datasets) {
        this.datasets = datasets;
    }

    @Override
    public void setConfigurations(List<PluginScanner.AppsiConfiguration> configurations) {
        this.configurations = configurations;
    }

    /**
     * Turns the haptic feedback of the strips on or off.
     */
    @Override
    public void setVibrateOnTouch(boolean vibrateOnTouch) {
        this.vibrateOnTouch = vibrateOnTouch;
        for (HotspotStripView view : views) {
            view.setVibrateOnTouch(vibrateOnTouch);
        }
    }

    /**
     * Removes the strips from the screen.
     */
    @Override
    public void removeStrips() {
        if (shown) {
            for (HotspotStripView view : views) {
                windowManager.removeView(view);
            }
            shown = false;
        }
    }

    @Override
    public void show() {
        // Registration is checked on its own flag, so a second show neither registers twice nor
        // adds the strips again.
        if (!receiverRegistered) {
            context.registerReceiver(flashReceiver,
                    new IntentFilter("com.valvoria.appsi.ACTION_SIDEBAR_FLASH_HOTSPOTS"));
            receiverRegistered = true;
        }
        if (shown) {
            return;
        }
        for (HotspotStripView view : views) {
            windowManager.addView(view, layout(view));
        }
        shown = true;
    }

    @Override
    public void hide() {
        removeStrips();
        if (receiverRegistered) {
            context.unregisterReceiver(flashReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void updateSize(int oldOrientation, int newOrientation) {
        // While hidden nothing is attached, and show computes fresh params when it adds the
        // strips.
        if (shown) {
            for (HotspotStripView view : views) {
                windowManager.updateViewLayout(view, layout(view));
            }
        }
    }

    /**
     * The strip's window params, and its position for the popups: QuickItemPopupController places
     * a popup at 0 when the view says "right", else at the display width plus hPos, so a left-edge
     * strip says right and a right-edge strip gives minus its width.
     */
    private WindowManager.LayoutParams layout(HotspotStripView view) {
        Hotspot hotspot = view.getConfiguration();
        WindowManager.LayoutParams params = createLayoutParams(hotspot, preferences);
        boolean left = hotspot.left;
        view.setHotspotPosition(left, left ? 0 : -params.width, params.y);
        return params;
    }

    /**
     * Flashes the strip with the given id, or all strips for -1.
     */
    public void flashHotspot(long id) {
        for (HotspotStripView view : views) {
            if (id == -1 || view.getHotspotId() == id) {
                view.startFlash();
            }
        }
    }

    @Override
    public boolean canStartDrag(HotspotStripView hotspot) {
        // A strip whose hotspot the delegate rejects starts no drag.
        return delegate.isValid(hotspot.getConfiguration());
    }

    @Override
    public HotspotDragListener startDrag(HotspotStripView hotspot, HotspotMode mode, SwipeDirection direction, int x, int y) {
        Hotspot configuration = hotspot.getConfiguration();
        int action = QuickItemPopupController.getGestureAction(context, direction, configuration);
        switch (action) {
            case 1:
            case 2:
                return delegate.showQuickItemPopup(hotspot, configuration, action, x, y);
            case 3:
                return showSwyper(hotspot, configuration, x, y);
            default:
                // 0 opens the sidebar, 4 opens it for a search.
                delegate.openSidebar(configuration, configuration.datasetUri, Appsi.FLAG_AUTO_SIDE, action == 4);
                return null;
        }
    }

    @Override
    public void endDrag(HotspotStripView hotspot) {
        // Runs for every drag, whatever action the drag took.
        delegate.reset();
    }

    private HotspotDragListener showSwyper(HotspotStripView hotspot, Hotspot configuration, int x, int y) {
        // Returning null means no drag listener follows this swipe.
        if (datasets == null || configurations == null) {
            return null;
        }
        if (swypeLayout == null) {
            swypeLayout = new SwypeLayout(context);
        }
        // The layout gets a new list holding the current records, not the controller's own list.
        swypeLayout.setDataset(new ArrayList<DatasetRecord>(datasets), configurations, 0, 0);
        swypeLayout.resetAnimationTime();
        swypeHotspot = configuration;
        // Places the spinner at the touch point before the layout is shown.
        onDragMoved(hotspot, x, y);
        popupLayer.showView(swypeLayout);
        // This controller then receives onDragMoved and onDragFinished for the drag.
        return this;
    }

    @Override
    public void onDragMoved(HotspotStripView hotspot, int x, int y) {
        int width = windowManager.getDefaultDisplay().getWidth();
        // For example, a right-edge strip 20 wide on a 1080-pixel display has hPos -20, so startX
        // is 1060, while a strip that says right starts at 0.
        int startX = hotspot.isRightSide() ? 0 : width + hotspot.getHPos();
        swypeLayout.setSpinnerPosition(startX + x, hotspot.getVPos() + y);
    }

    @Override
    public void onDragFinished(HotspotStripView hotspot, int x, int y, boolean isCancelled) {
        popupLayer.hideView(swypeLayout);
        Uri uri = swypeLayout.getSelectedUri();
        // A cancelled drag, or one that ends on no uri, opens nothing; the swyper is hidden either
        // way.
        if (!isCancelled && uri != null) {
            delegate.openSidebar(swypeHotspot, uri, Appsi.FLAG_AUTO_SIDE, false);
        }
    }
}
