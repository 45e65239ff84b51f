/*
 * Keeps the user's favorite apps in a SQLite table and presents them in the same cursor shape as
 * the all-apps list. A query joins each stored component with its live label from the
 * PackageManager and drops those that no longer resolve. Insert and delete write the table and
 * notify the uri, so observing cursors reload. Update is not supported.
 */
package com.valvoria.appsi.appsplugin;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.FavoritesDbHelper;

/**
 * Serves content://com.valvoria.appsi.appsplugin.favorites over the favorites table of
 * FavoritesDbHelper, in _id order, with the columns of the all-apps provider. Rows are written
 * as _internalId (a flattened component) and _id (the slot).
 */
public class FavoritesProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = FavoritesDbHelper.getInstance(getContext()).getReadableDatabase();
        // Column indexes below follow this projection: 0 is _id, 1 is className, 2 is packageName.
        Cursor c = db.query("favorites", new String[]{"_id", "className", "packageName"},
                null, null, null, null, "_id");
        PackageManager pm = getContext().getPackageManager();
        MatrixCursor cursor = new MatrixCursor(AppsProvider.COLUMNS);
        try {
            while (c.moveToNext()) {
                // ComponentName takes the package first, hence index 2 before index 1.
                ComponentName component = new ComponentName(c.getString(2), c.getString(1));
                CharSequence label;
                try {
                    label = pm.getActivityInfo(component, 0).loadLabel(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    // the app is gone, so the favorite is not shown
                    continue;
                }
                // The stored _id is passed through unchanged, so ids can have gaps where a
                // favorite was skipped or deleted.
                cursor.addRow(new Object[]{c.getLong(0), label.toString(), null,
                        component.flattenToString()});
            }
        } finally {
            // Closed in finally so an exception while reading rows does not leave the database
            // cursor open.
            c.close();
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.com.valvoria.appsi.favorite";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The flattened component is split back into the table's className and packageName
        // columns.
        ComponentName component = ComponentName.unflattenFromString(
                values.getAsString("_internalId"));
        ContentValues row = new ContentValues();
        row.put("_id", values.getAsLong("_id"));
        row.put("className", component.getClassName());
        row.put("packageName", component.getPackageName());
        SQLiteDatabase db = FavoritesDbHelper.getInstance(getContext()).getWritableDatabase();
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that -1 is then
        // appended to the returned uri.
        long rowId = db.insert("favorites", null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = FavoritesDbHelper.getInstance(getContext()).getWritableDatabase();
        // The selection goes straight to SQLite, where a null selection deletes every favorite;
        // the change is broadcast even when nothing was removed.
        int count = db.delete("favorites", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not supported: " + uri);
    }
}
