/*
 * Content provider that runs each request as a single SQLite call on the helper fetched in
 * onCreate; insert, update and delete notify observers only when they change rows. A bulk insert
 * into home works differently. It replaces the whole table in one transaction and frees the app
 * widget ids that no stored row refers to any more. deleteByWidgetId is a direct method for
 * removing one widget row, and it signals a fixed content Uri.
 */
package com.valvoria.appsi.home;

import android.appwidget.AppWidgetHost;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import unnamed.HomeContract;
import unnamed.HomeDatabaseFactory;
import unnamed.QueryUri;

/**
 * Provider at content://com.valvoria.appsi/ over the "appsi" database (config, hotspots, home).
 * The table and selection are taken from the Uri through QueryUri.
 */
public class HomeContentProvider extends ContentProvider {

    /**
     * Volatile, so the helper set in onCreate is seen by the binder threads that serve later
     * calls.
     */
    private volatile SQLiteOpenHelper databaseHelper;

    @Override
    public boolean onCreate() {
        Context context = getContext().getApplicationContext();
        databaseHelper = HomeDatabaseFactory.getHelper(context);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        QueryUri queryUri = new QueryUri(uri, null, null);
        // No selection means a collection type, otherwise a single-item type: table home with no
        // selection gives vnd.android.cursor.dir/home.
        if (TextUtils.isEmpty(queryUri.selection)) {
            return "vnd.android.cursor.dir/" + queryUri.table;
        }
        return "vnd.android.cursor.item/" + queryUri.table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        final QueryUri queryUri = new QueryUri(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(queryUri.table);
        // Reads use the readable database; the write methods below ask for the writable one.
        final SQLiteDatabase database = databaseHelper.getReadableDatabase();

        Cursor result = qb.query(database, projection, queryUri.selection,
                queryUri.selectionArgs, null, null, sortOrder);
        // The cursor's observers are told to reload whenever notifyChange is sent for this Uri, as
        // the write methods do.
        result.setNotificationUri(getContext().getContentResolver(), uri);

        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        QueryUri queryUri = new QueryUri(uri);

        long rowId;
        final SQLiteDatabase database = databaseHelper.getWritableDatabase();
        rowId = database.insert(queryUri.table, null, values);
        // insert returns -1 on failure; then nothing is notified and null is returned.
        if (rowId > 0) {
            Uri insertedRecord = ContentUris.withAppendedId(uri, rowId);
            notifyUriChanged(insertedRecord);
            return insertedRecord;
        }
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final QueryUri queryUri = new QueryUri(uri);
        // config and hotspots rows are added one by one.
        if (!"home".equals(queryUri.table)) {
            return super.bulkInsert(uri, values);
        }
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        database.beginTransaction();
        try {
            // collect the ids of the widgets currently stored
            Cursor cursor = database.query("home",
                    new String[]{"APP_WIDGET_ID"},
                    "DISPLAY_TYPE_ID=?",
                    new String[]{
                            "1"
                    }, null, null, null);

            // Rows with DISPLAY_TYPE_ID 1 carry app widget ids, and each starts in this set as a
            // candidate for release.
            Set<Integer> widgetsToRelease = new HashSet<Integer>();

            while (cursor.moveToNext()) {
                widgetsToRelease.add(cursor.getInt(0));
            }
            cursor.close();

            // Everything is replaced, so the values must hold the complete new content of home.
            database.execSQL("delete from home");

            for (ContentValues value : values) {
                if (value.getAsInteger("DISPLAY_TYPE_ID").intValue() == 1) {
                    // A widget still listed in the new values is kept. With stored ids {5, 7} and
                    // new values holding 7, only 5 is released.
                    widgetsToRelease.remove(value.getAsInteger("APP_WIDGET_ID")
                            .intValue());
                }
                long newId = database.insert(queryUri.table, null, value);
                if (newId < 0) {
                    // Returning here skips setTransactionSuccessful, so endTransaction rolls back
                    // the delete and earlier inserts; no id is released and no change is notified.
                    return 0;
                }
            }
            // widgets that are no longer present are released from the host
            // Ids are released inside the transaction, but a release is not undone if the
            // transaction later rolls back.
            AppWidgetHost host = new AppWidgetHost(getContext(), 138);
            if (!widgetsToRelease.isEmpty()) {
                for (Integer id : widgetsToRelease) {
                    host.deleteAppWidgetId(id);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // Reached only after commit, and reports every value as inserted.
        notifyUriChanged(uri);
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final QueryUri queryUri = new QueryUri(uri, selection, selectionArgs);
        final SQLiteDatabase database = databaseHelper.getWritableDatabase();

        int deleted = database.delete(queryUri.table, queryUri.selection, queryUri.selectionArgs);
        // Zero rows deleted sends no notification.
        if (deleted > 0) {
            notifyUriChanged(uri);
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        final QueryUri queryUri = new QueryUri(uri, selection, selectionArgs);
        final SQLiteDatabase database = databaseHelper.getWritableDatabase();
        int updated = database.update(queryUri.table, values, queryUri.selection,
                queryUri.selectionArgs);
        if (updated > 0) {
            notifyUriChanged(uri);
        }
        return updated;
    }


    private void notifyUriChanged(Uri uri) {
        ContentResolver contentResolver = getContext().getContentResolver();
        contentResolver.notifyChange(uri, null);
    }

    /**
     * Delete a widget by its widgetId without querying it first.
     *
     * @param appWidgetId the AppWidgetId to delete
     */
    public int deleteByWidgetId(int appWidgetId) {
        final SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // Matches only widget rows, with the same DISPLAY_TYPE_ID 1 filter bulkInsert uses; the id
        // is bound as a string argument.
        final int deleted = database.delete("home",
                "APP_WIDGET_ID=? AND DISPLAY_TYPE_ID=?",
                new String[]{
                        appWidgetId + "",
                        "1"
                });
        if (deleted > 0) {
            ContentResolver cr = getContext().getContentResolver();
            // Notifies HomeContract's view content Uri, not a table Uri like the other write
            // methods, so only observers of that Uri hear of it.
            cr.notifyChange(HomeContract.ACTION_VIEW_CONTENT_URI, null);
        }
        return deleted;
    }
}
