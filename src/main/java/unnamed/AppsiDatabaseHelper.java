/*
 * Creates and migrates the SQLite database that holds dataset config rows, hotspots and home page
 * items. getInstance keeps one helper per process under a class lock and holds the first context
 * it is given, which onUpgrade uses to reach the default shared preferences. onCreate writes the
 * version 9 schema plus one default dataset and one default hotspot. onUpgrade runs each numbered
 * step from the stored version upward, raising a local version counter after each, and throws if
 * the counter does not end at VERSION. readLegacyPreferences turns the old single-hotspot
 * preferences into a Hotspot for the version 6 step.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Opens the "appsi" database at schema version 9 and upgrades older files one step at a time.
 */
public class AppsiDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Lazy singleton guarded by the class lock; the context of the first call is kept, and later
     * calls ignore theirs.
     */
    public static AppsiDatabaseHelper getInstance(Context context) {
        synchronized(AppsiDatabaseHelper.class) {
            if(instance == null) {
                instance = new AppsiDatabaseHelper(context);
            }
            return instance;
        }
    }
    private final Context appContext;
    static volatile AppsiDatabaseHelper instance;

    private AppsiDatabaseHelper(Context context) {
        // SQLiteOpenHelper calls onCreate when no database file exists and onUpgrade when the
        // stored version is below VERSION.
        super(context, "appsi", null, VERSION);
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("Appsi", "creating new appsilauncher database");

        // Fresh installs get the version 9 schema directly, so it must match what onUpgrade
        // produces. With ON CONFLICT REPLACE, inserting an existing datasetUri replaces the old
        // row.
        db.execSQL("CREATE TABLE config( _id INTEGER PRIMARY KEY, "
                   + "datasetUri TEXT,"
                   + "pluginType INTEGER,"
                   + "UNIQUE(datasetUri) ON CONFLICT REPLACE);");

        // Column names must stay in step with what queryHotspots reads and with the columns that
        // upgrade steps 6 to 8 produce; only the column order differs from an upgraded file.
        db.execSQL("CREATE TABLE hotspots( _id INTEGER PRIMARY KEY, "
                   + "datasetUri TEXT,"
                   + "pluginHeight FLOAT,"
                   + "pluginYposition FLOAT,"
                   + "needsConfiguration INTEGER,"
                   + "left INTEGER,"
                   + "upaction INTEGER,"
                   + "downaction INTEGER,"
                   + "name TEXT, "
                   + "centeraction INTEGER,"
                   + "alwaysOpenLast INTEGER,"
                   + "customactionsenabled INTEGER);");

        // default dataset and default hotspot
        db.execSQL("INSERT INTO config (datasetUri) values ('dataset://com.valvoria.appsi/0');");
        // The default hotspot has left set to 1, height 0.31 and y position 0.1 (float literals
        // concatenated into the SQL), needs no configuration and has alwaysOpenLast set. Its
        // action columns stay NULL, which queryHotspots reads as custom actions disabled and code
        // 0.
        db.execSQL(
                "INSERT INTO hotspots (datasetUri, pluginHeight, pluginYposition, left, needsConfiguration, name, alwaysOpenLast) values "
                + "('" + DependencyMonitor.BASE_URI.toString()
                + "', " + 0.31f + ", " + 0.1f + ", " + 1 + ", " + 0 + ", 'Home', 1);");

        // The version 9 upgrade step makes the same call, so new and upgraded files get an
        // identical home table.
        createHomeTable(db);
    }

    /**
     * The home page items (HomeContract), added in version 9.
     */
    private void createHomeTable(SQLiteDatabase db) {
        // DISPLAY_TYPE_ID is the only NOT NULL column, so every insert into home must supply it.
        db.execSQL("CREATE TABLE home( _id INTEGER PRIMARY KEY, "
                   + "POSITION INTEGER,"
                   + "ITEM_TYPE_ID INTEGER,"
                   + "DISPLAY_TYPE_ID INTEGER NOT NULL,"
                   + "APP_WIDGET_ID INTEGER,"
                   + "PACKAGE_NAME TEXT,"
                   + "CLASS_NAME TEXT,"
                   + "FIELD_ID INTEGER,"
                   + "COLLAPSED INTEGER,"
                   + "ROWS INTEGER);");
    }

    /**
     * Builds a Hotspot from the keys of the old single-hotspot mode, using the defaults below for
     * any absent key; the version 6 upgrade step calls it.
     */
    @Deprecated
    public Hotspot readLegacyPreferences(SharedPreferences prefs) {

        boolean left = prefs.getBoolean("com.valvoria.appsi.SINGLE_PREF_LEFT", true);
        float pluginHeight = prefs.getFloat("com.valvoria.appsi.SINGLE_PREF_HEIGHT", 0.25f);
        float pluginY = prefs.getFloat("com.valvoria.appsi.SINGLE_PREF_Y", 0.1f);
        boolean enabled = prefs.getBoolean("com.valvoria.appsi.SINGLE_PREF_CUSTOM_ACTIONS_ENABLED", false);
        String centerAction = prefs.getString("com.valvoria.appsi.SINGLE_PREF_CENTER_ACTION", "action_open_sidebar");
        String downAction = prefs.getString("com.valvoria.appsi.SINGLE_PREF_DOWN_ACTION", "action_open_sidebar");
        String upAction = prefs.getString("com.valvoria.appsi.SINGLE_PREF_UP_ACTION", "action_open_sidebar");

        // Action names become the int codes stored in hotspots; the defaults and any unknown name
        // all map to 0.
        int centerActionOut = AppsiDatabase.actionCodeForName(centerAction);
        int downActionOut = AppsiDatabase.actionCodeForName(downAction);
        int upActionOut = AppsiDatabase.actionCodeForName(upAction);

        Hotspot hotspot = new Hotspot();
        hotspot.left = left;
        hotspot.height = pluginHeight;
        hotspot.yPosition = pluginY;
        hotspot.customActionsEnabled = enabled;
        hotspot.centerAction = centerActionOut;
        hotspot.downAction = downActionOut;
        hotspot.upAction = upActionOut;
        return hotspot;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("Appsi", "onUpgrade triggered");

        // Steps 2, 4 and 5 log SQL errors and throw them on, so the upgrade stops there and fails.
        if (oldVersion < 2) {
            db.beginTransaction();
            try {
                // Any rows of the old plugins table are discarded and the table is rebuilt empty;
                // the unique pair makes a later insert with the same datasetId and package replace
                // the earlier row.
                db.execSQL("DROP TABLE plugins;");

                db.execSQL("CREATE TABLE plugins( _id INTEGER PRIMARY KEY, "
                           + "pluginPackageName TEXT,"
                           + "pluginHeight FLOAT,"
                           + "pluginYposition FLOAT,"
                           + "datasetId INTEGER,"
                           + "needsConfiguration INTEGER,"
                           + "left INTEGER,"
                           + "UNIQUE(datasetId, pluginPackageName) ON CONFLICT REPLACE);");
                db.setTransactionSuccessful();
                // Each step raises oldVersion to its own number so the following steps run in
                // turn; a file at version 1 goes through every step from 2 to 9.
                oldVersion = 2;
            }
            catch (SQLException sqle) {
                Log.e("Appsi", sqle.getMessage(), sqle);
                throw sqle;
            }
            finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 3) {
            // Runs outside any database transaction. For files older than version 3 this writes
            // false, so step 6 then copies the plugins table instead of building a hotspot from
            // the legacy preferences; commit writes synchronously, so that later read sees the
            // value.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pref_single_hotspot", false);
            editor.commit();
            oldVersion = 3;
        }

        if (oldVersion < 4) {
            db.beginTransaction();
            try {
                // Existing plugin rows get NULL in the four new action columns.
                db.execSQL("ALTER TABLE plugins ADD COLUMN upaction INTEGER;");
                db.execSQL("ALTER TABLE plugins ADD COLUMN downaction INTEGER;");
                db.execSQL("ALTER TABLE plugins ADD COLUMN centeraction INTEGER;");
                db.execSQL("ALTER TABLE plugins ADD COLUMN customactionsenabled INTEGER;");

                db.setTransactionSuccessful();
                oldVersion = 4;
            } catch (SQLException sqle) {
                Log.e("Appsi", sqle.getMessage(), sqle);
                throw sqle;
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 5) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE plugins ADD COLUMN pluginType INTEGER;");
                // Every existing plugin row is marked with pluginType 1.
                db.execSQL("UPDATE plugins set pluginType=1");
                db.setTransactionSuccessful();
                oldVersion = 5;
            } catch (SQLException sqle) {
                Log.e("Appsi", sqle.getMessage(), sqle);
                throw sqle;
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 6) {
            db.beginTransaction();
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                // Read before the new tables are built; it decides below how hotspots is filled.
                boolean singleHotspot = prefs.getBoolean("pref_single_hotspot", false);

                db.execSQL("CREATE TABLE config( _id INTEGER PRIMARY KEY, "
                           + "datasetUri TEXT,"
                           + "pluginType INTEGER,"
                           + "UNIQUE(datasetUri) ON CONFLICT REPLACE);");

                db.execSQL("INSERT INTO config (datasetUri) select 'dataset://' || pluginPackageName || '/' || datasetId  FROM plugins;");
                db.execSQL("update config set pluginType=1;");

                db.execSQL("CREATE TABLE hotspots( _id INTEGER PRIMARY KEY, "
                           + "datasetUri TEXT,"
                           + "pluginHeight FLOAT,"
                           + "pluginYposition FLOAT,"
                           + "needsConfiguration INTEGER,"
                           + "left INTEGER,"
                           + "upaction INTEGER,"
                           + "downaction INTEGER,"
                           + "centeraction INTEGER,"
                           + "customactionsenabled INTEGER);");

                // Copy the old plugins, or in 'single hotspot' mode build one hotspot from the legacy preferences.
                if (!singleHotspot) {
                    db.execSQL("INSERT INTO hotspots (datasetUri, pluginHeight, pluginYposition, " +
                                       "left, needsConfiguration, upaction, downaction, centeraction, customactionsenabled) " +
                                       "select 'dataset://' || pluginPackageName || '/' || datasetId, pluginHeight, pluginYposition, " +
                                       "left, needsConfiguration, upaction, downaction, centeraction, customactionsenabled " +
                                       " FROM plugins;");
                } else {
                    Hotspot hotspot = readLegacyPreferences(prefs);
                    // The single hotspot gets a NULL datasetUri; its values are concatenated into
                    // the SQL, with booleans written as 1 or 0.
                    db.execSQL("INSERT INTO hotspots (datasetUri, pluginHeight, pluginYposition, " +
                                       "left, needsConfiguration, upaction, downaction, centeraction, customactionsenabled ) " +
                                       "values ( null, "+hotspot.height+", "+hotspot.yPosition+", "+(hotspot.left?1:0)+", " +
                                       ""+(hotspot.needsConfiguration?1:0)+", "+hotspot.upAction+", "+hotspot.downAction+", "+hotspot.centerAction+", "+(hotspot.customActionsEnabled?1:0)+");");
                }

                // plugins is dropped only after both new tables are filled. This step has no
                // catch, so an error skips setTransactionSuccessful, endTransaction rolls the step
                // back, and the exception propagates.
                db.execSQL("DROP TABLE plugins;");
                db.setTransactionSuccessful();
                oldVersion = 6;
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 7) {
            db.beginTransaction();
            try {
                // name stays NULL for every upgraded row.
                db.execSQL("ALTER TABLE hotspots ADD COLUMN name TEXT;");
                db.setTransactionSuccessful();
                oldVersion = 7;
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 8) {
            db.beginTransaction();
            try {
                // alwaysOpenLast stays NULL for upgraded rows, which queryHotspots reads as false.
                db.execSQL("ALTER TABLE hotspots ADD COLUMN alwaysOpenLast INTEGER;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            oldVersion = 8;
        }

        if (oldVersion < 9) {
            // No transaction is opened for this step.
            createHomeTable(db);
            oldVersion = 9;
        }

        // Reached only when no step threw; it requires the chain to end exactly at VERSION.
        if (oldVersion != VERSION) {
            throw new RuntimeException("db upgrade failed");
        }
    }

    /**
     * Raising this needs a new step in onUpgrade and the same schema change in onCreate, since
     * fresh installs never run onUpgrade.
     */
    private static final int VERSION = 9;

}
