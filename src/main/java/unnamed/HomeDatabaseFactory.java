package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The home table lives in the one "appsi" database, so the provider shares AppsiDatabaseHelper.
 */
public class HomeDatabaseFactory {

    public static SQLiteOpenHelper getHelper(Context context) {
        return AppsiDatabaseHelper.getInstance(context);
    }
}
