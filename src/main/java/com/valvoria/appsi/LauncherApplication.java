/*
 * Holds process-wide helpers: SDK level flags computed once at class load, a display density and a
 * default app icon that are cached on first use, and static methods that start activities in a new
 * task and turn launch failures into a toast and a log entry. When the application is created it
 * initializes EditorItemFilter with itself as the context.
 */
package com.valvoria.appsi;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import unnamed.EditorItemFilter;

public class LauncherApplication extends Application {
    /**
     * Each flag is true when the running platform is at or above the named level; on API 15,
     * HAS_SDK_14 and HAS_SDK_15 are true and HAS_SDK_16 is false.
     */
    public static final boolean HAS_SDK_8 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    public static final boolean HAS_SDK_9 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    public static final boolean HAS_SDK_10 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    public static final boolean HAS_SDK_11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean HAS_SDK_12 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    public static final boolean HAS_SDK_13 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    public static final boolean HAS_SDK_14 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean HAS_SDK_15 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    public static final boolean HAS_SDK_16 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean HAS_SDK_17 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    /**
     * -1 marks a value not read yet, since real densities are positive.
     */
    private static float displayDensity = -1;
    private static float spareDensity = -1;

    public static float getDisplayDensity(Context context) {
        // The density is read from the first caller's resources and then reused for every later
        // call.
        if (displayDensity == -1) {
            final Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            displayDensity = dm.density;
        }
        return displayDensity;
    }

    private static Bitmap defaultIcon;

    /**
     * Synchronized, so the icon is decoded once even when several threads ask at the same time.
     */
    public synchronized static Bitmap getDefaultIcon(Context context) {
        if (defaultIcon == null) {
            final Resources resources = context.getResources();
            defaultIcon = BitmapFactory.decodeResource(resources, android.R.drawable.sym_def_app_icon);
        }
        return defaultIcon;
    }

    public static void launchIntent(Context context, Intent intent) {
        // A null intent is ignored without any message.
        if (intent == null) return;
        if (intent.getComponent() != null) {
        }
        startActivitySafely(context, intent);
    }

    public static void launchIntentSafely(Context context, Intent intent) {
        // Unlike launchIntent, this path catches only SecurityException, so an
        // ActivityNotFoundException reaches the caller.
        startArmActivity(context, intent);
    }

    private static void startActivitySafely(Context context, Intent intent) {
        // NEW_TASK is added to the caller's intent, because starting an activity from a context
        // that is not an activity requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("LaucherApplication", "error", e);
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e("LauncherApplication", "Appsi does not have the permission to launch " + intent +
                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity.", e);
        }
    }

    private static void startArmActivity(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (SecurityException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e("LauncherApplication", "ARM Launcher does not have the permission to launch " + intent +
                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity.", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, service or receiver of the app is
        // created, so the filter is set up before they use it.
        initLibrary();
    }

    private void initLibrary() {
        EditorItemFilter.initialize(this);
    }
}
