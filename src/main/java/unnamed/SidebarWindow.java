/*
 * Base for the edge strips that open the sidebar. Subclasses receive hotspots, datasets and
 * configurations, and they show, hide or remove their strips. This class turns one hotspot into
 * window layout parameters. Each strip is a translucent system-alert window pinned to the left or
 * right edge. Its position and height come from the hotspot's fractions of the screen height, and
 * its width comes from a preference given in dp.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.valvoria.appsi.LauncherApplication;
import com.valvoria.appsi.plugins.PluginScanner;

import java.util.List;

/**
 * Abstract class to represent the edge strips that open the sidebar
 */
public abstract class SidebarWindow {
    private final Context context;

    /**
     * Updated on every createLayoutParams call, so it follows the current display height.
     */
    private int screenHeight;

    public SidebarWindow(Context context) {
        this.context = context;
    }

    public abstract void setHotspots(List<Hotspot> hotspots);

    public abstract void setDatasets(List<DatasetRecord> datasets);

    public abstract void setVibrateOnTouch(boolean vibrateOnTouch);

    public abstract void removeStrips();

    public abstract void updateSize(int oldOrientation, int newOrientation);

    public abstract void setConfigurations(List<PluginScanner.AppsiConfiguration> configurations);


    protected WindowManager.LayoutParams createLayoutParams(Hotspot hotspot, SharedPreferences sharedPreferences) {
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

        screenHeight = wm.getDefaultDisplay().getHeight();

        // hotspot.height and yPosition are fractions of the screen height. On a 1920 px screen,
        // 0.25 and 0.5 give a 480 px strip that starts 960 px from the top.
        int stripHeight = (int) (hotspot.height * screenHeight);
        int stripTop = (int) (hotspot.yPosition * screenHeight);
        // The preference holds the width in dp and defaults to 16. At density 2 that becomes 32
        // px.
        int stripWidth = sharedPreferences.getInt("pref_sidebar_width",
                16);

        stripWidth = (int) (stripWidth * LauncherApplication.getDisplayDensity(context));

        WindowManager.LayoutParams params;

        // The two branches differ only in gravity. x stays 0 in both, so the strip touches its
        // edge.
        if (hotspot.left) {
            // A system alert floats above other apps. Not focusable and not touch modal let keys
            // and touches outside the strip reach the windows below, while watch-outside-touch
            // still reports outside touches to the strip.
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = 0;
            params.y = stripTop;
            params.width = stripWidth;
            params.height = stripHeight;
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.x = 0;
            params.y = stripTop;
            params.width = stripWidth;
            params.height = stripHeight;
        }
        return params;
    }

    public abstract void hide();

    public abstract void show();
}
