/*
 * Process-wide SQLiteOpenHelper for one favorites table that holds an id, a class name and a
 * package name per row. getInstance creates it once under a class lock and then returns that same
 * object, so the context of the first caller is the one it keeps.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FavoritesDbHelper extends SQLiteOpenHelper {

    static volatile FavoritesDbHelper instance;

    public static FavoritesDbHelper getInstance(Context context) {
        synchronized (FavoritesDbHelper.class) {
            if (instance == null) {
                instance = new FavoritesDbHelper(context);
            }
        }
        return instance;
    }

    private FavoritesDbHelper(Context context) {
        super(context, "appsi_apps", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("AppsiApps", "creating new appsilauncher database");
        db.execSQL("CREATE TABLE favorites (_id INTEGER, className TEXT, packageName TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("AppsiApps", "onUpgrade triggered");

        // An old version other than 1 loses all its rows, because the table is dropped and
        // recreated empty.
        if (oldVersion != 1) {
            Log.w("AppsiApps", "Destroying all old data.");
            db.execSQL("DROP TABLE IF EXISTS favorites");
            onCreate(db);
        }
    }
}
