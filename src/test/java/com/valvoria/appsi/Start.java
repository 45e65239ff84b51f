package com.valvoria.appsi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.appsi.home.service.HomeServiceProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.HotspotStripView;

/**
 * The start runner: does the host's part as a launcher does. It starts {@link Main}, then the
 * service and the activity that Main asked for, swipes the first edge strip to open the sidebar,
 * and saves a PNG of each window shown to target/screens/. Run it with {@code mvn test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the system binds the app's own home plugin service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HomeServiceProvider.class),
                Robolectric.buildService(HomeServiceProvider.class).create().get().onBind(null));
        Robolectric.buildActivity(Main.class).setup().destroy();
        Intent service = shadowOf(app).getNextStartedService();
        Intent activity = shadowOf(app).getNextStartedActivity();
        if (service != null) {
            Robolectric.buildService(Appsi.class, service).create().startCommand(0, 1);
        }
        ShadowLooper.idleMainLooper();
        if (activity != null) {
            Robolectric.buildActivity(AppsiPreferencesActivity.class, activity).setup();
        }
        ShadowLooper.idleMainLooper();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (window instanceof HotspotStripView) {
                // a swipe from the first strip towards the centre opens the sidebar
                long t = SystemClock.uptimeMillis();
                window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 50, 0));
                window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 105, 50, 0));
                window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 105, 50, 0));
                break;
            }
        }
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        int n = 0;
        for (View window : windows.getViews()) {
            save(window, "window" + (n++));
        }
    }

    /** Lays out a window at its own size (a 480x800 screen where it fills one) and writes it as a PNG. */
    static void save(View view, String name) throws Exception {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int w = params != null && params.width > 0 ? params.width : 480;
        int h = params != null && params.height > 0 ? params.height : 800;
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
