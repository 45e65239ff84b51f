/*
 * Lists every launcher activity on the device as a read-only cursor for the built-in apps dataset.
 * Each query asks the PackageManager afresh, so the rows match what is installed at that moment,
 * and the projection, selection and sort order passed in are ignored. Insert, delete and update
 * always throw.
 */
package com.valvoria.appsi.appsplugin;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ApplicationInfoComparator;

/**
 * Serves content://com.valvoria.appsi.appsplugin.all: one row per launchable app, sorted by label.
 * The external id of a row is the flattened launcher component.
 */
public class AppsProvider extends ContentProvider {

    /**
     * Column order shared with FavoritesProvider, which builds its cursor from this array so both
     * providers return the same row shape.
     */
    static final String[] COLUMNS = {"_id", "title", "description", "_internalId"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        PackageManager pm = getContext().getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Flags 0 returns every activity that answers MAIN/LAUNCHER, so an app with two launcher
        // activities gives two rows.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(launcherIntent, 0);

        List<ApplicationInfo> apps = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            ApplicationInfo app = new ApplicationInfo();
            app.label = resolveInfo.loadLabel(pm).toString();
            app.componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
            apps.add(app);
        }
        Collections.sort(apps, new ApplicationInfoComparator());

        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (int i = 0; i < apps.size(); i++) {
            ApplicationInfo app = apps.get(i);
            // The _id is the position after sorting, so it shifts whenever an app is installed or
            // removed; only _internalId, such as "com.example/com.example.Main", identifies the
            // app, and it is what ActionService unflattens.
            cursor.addRow(new Object[]{i, app.label, null, app.componentName.flattenToString()});
        }
        // PackageChangeReceiver notifies this uri when packages change.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.com.valvoria.appsi.app";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only: " + uri);
    }
}
