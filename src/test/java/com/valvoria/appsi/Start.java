package com.valvoria.appsi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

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

/**
 * The start runner: does the host's part as a launcher does. It starts {@link Main}, then the
 * service and the activity that Main asked for, and saves a PNG of each window shown to
 * target/screens/. Run it with {@code mvn test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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
        int n = 0;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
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
