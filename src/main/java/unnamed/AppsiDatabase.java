/*
 * Static helpers over a content provider that keep dataset URIs in a config table and hotspot rows
 * in a hotspots table, plus an in-memory map of StrikeCounter objects keyed by package name. The
 * list queries turn cursor rows into DatasetRecord or Hotspot objects and close the cursor in a
 * finally block. Writes go through the ContentResolver, and the delete and update methods notify
 * observers of the config URI. syncDatasets hands non-empty insert and delete lists to background
 * tasks and reports through the callback when each is done. The two action helpers map between
 * stored int codes and the action name strings used in preferences.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppsiDatabase {

    /**
     * Created when the class loads and shared by every caller of the instance methods; the private
     * constructor allows no other instance.
     */
    private static final AppsiDatabase instance = new AppsiDatabase();

    /**
     * Static and in memory only, so counts are shared by all callers and gone when the process
     * ends; ConcurrentHashMap lets several threads read and write entries.
     */
    private static Map<String, StrikeCounter> counters = new ConcurrentHashMap<String, StrikeCounter>();

    public static AppsiDatabase getInstance() {
        return instance;
    }

    private final List<Hotspot> hotspots = new ArrayList<>();

    private AppsiDatabase() {
    }

    public static boolean insertDatasetIfAbsent(Context context, Uri datasetUri) {
        boolean inserted;
        ContentResolver cr = context.getContentResolver();
        // Only _id is projected, since only the row count decides.
        Cursor existingCursor = cr.query(PluginConfigUris.CONFIG_URI,
                                            new String[]{"_id"},
                                            "datasetUri=?",
                                            new String[]{datasetUri.toString()}, null);
        boolean found = existingCursor.getCount() > 0;
        existingCursor.close();
        if (!found) {
            ContentValues values = new ContentValues();
            values.put("datasetUri", datasetUri.toString());
            cr.insert(PluginConfigUris.CONFIG_URI, values);
            inserted = true;
        } else {
            inserted = false;
        }
        return inserted;
    }

    /**
     * Reads every config row into a DatasetRecord in cursor order; a null cursor yields an empty
     * list, not null.
     */
    public static List<DatasetRecord> queryDatasets(Context context) {
        Cursor c = context.getContentResolver().query(PluginConfigUris.CONFIG_URI,
                                                      PluginColumns.PROJECTION,
                                                      null,
                                                      null, null);
        List<DatasetRecord> out = new ArrayList<>();
        if (c == null) {
            return out;
        }
        // Indexes are looked up once before the loop; the names must be in the projection, or
        // getColumnIndex gives -1.
        final int idColumn = c.getColumnIndex("_id");
        final int datasetUriColumn = c.getColumnIndex("datasetUri");

        try {
            while (c.moveToNext()) {
                long id = c.getLong(idColumn);
                String datasetUri = c.getString(datasetUriColumn);
                DatasetRecord record = new DatasetRecord(id, Uri.parse(datasetUri));
                out.add(record);
            }
        } finally {
            c.close();
        }
        return out;
    }

    /**
     * Builds one Hotspot per hotspots row, reading each column by name so column order in the
     * table does not matter; freshly created and upgraded files place name and centeraction
     * differently. A null cursor yields an empty list.
     */
    public static List<Hotspot> queryHotspots(Context context) {
        Cursor c = context.getContentResolver().query(HotspotsUris.HOTSPOTS_URI,
                                                      HotspotColumns.PROJECTION,
                                                      null,
                                                      null, null);
        List<Hotspot> out = new ArrayList<>();
        if (c == null) {
            return out;
        }
        final int idColumn = c.getColumnIndex("_id");
        final int heightColumn = c.getColumnIndex("pluginHeight");
        final int yColumn = c.getColumnIndex("pluginYposition");
        final int leftColumn = c.getColumnIndex("left");
        final int datasetUriColumn = c.getColumnIndex("datasetUri");
        final int needsConfigurationColumn = c.getColumnIndex("needsConfiguration");
        final int alwaysOpenLastColumn = c.getColumnIndex("alwaysOpenLast");

        final int centerActionColumn = c.getColumnIndex("centeraction");
        final int downActionColumn = c.getColumnIndex("downaction");
        final int upActionColumn = c.getColumnIndex("upaction");
        final int enabledColumn = c.getColumnIndex("customactionsenabled");
        final int nameColumn = c.getColumnIndex("name");

        try {
            while (c.moveToNext()) {
                long id = c.getLong(idColumn);
                float height = c.getFloat(heightColumn);
                float yPos = c.getFloat(yColumn);
                String datasetUri = c.getString(datasetUriColumn);
                // A NULL datasetUri, as written for the single legacy hotspot by the version 6
                // upgrade, becomes a null Uri instead of a parse of null.
                Uri defaultUri = datasetUri == null ? null : Uri.parse(datasetUri);
                boolean left = c.getInt(leftColumn) == 1;
                boolean needsConfiguration = c.getInt(needsConfigurationColumn) == 1;
                // alwaysOpenLast was added in version 8, so rows from older files hold NULL; NULL
                // and any value other than 1 read as false.
                boolean alwaysOpenLast = (!c.isNull(alwaysOpenLastColumn)) && (c.getInt(alwaysOpenLastColumn) == 1);
                String name = c.getString(nameColumn);
                Hotspot record = new Hotspot();
                // Custom actions count as enabled only for a stored 1; NULL, as left in onCreate's
                // default hotspot, counts as disabled.
                record.populate(id, name, defaultUri, yPos, height, needsConfiguration, !c.isNull(enabledColumn) && c.getInt(enabledColumn) == 1, alwaysOpenLast);
                record.left = left;
                boolean enabled = c.isNull(enabledColumn) ? false : c.getInt(enabledColumn) == 1;
                // NULL action columns default to code 0, which actionNameForCode maps to
                // action_open_sidebar.
                int centerAction = c.isNull(centerActionColumn) ? 0 : c.getInt(centerActionColumn);
                int downAction = c.isNull(downActionColumn) ? 0 : c.getInt(downActionColumn);
                int upAction = c.isNull(upActionColumn) ? 0 : c.getInt(upActionColumn);
                record.setEnabled(enabled);
                record.setCenterAction(centerAction);
                record.setDownAction(downAction);
                record.setUpAction(upAction);
                record.getConfiguration(context);
                out.add(record);
            }
        } finally {
            c.close();
        }
        return out;
    }

    /**
     * Creates a counter the first time a package name is seen, so the public counter methods
     * always get one; asking for the state of an unseen package stores and reports a fresh
     * counter.
     */
    private static StrikeCounter getCounter(String packageName) {
        if (!counters.containsKey(packageName)) {
            counters.put(packageName, new StrikeCounter());
        }
        return counters.get(packageName);
    }

    public static void resetCounter(String packageName) {
        getCounter(packageName).reset();
    }

    public static void recordStrike(String packageName) {
        getCounter(packageName).recordStrike();
    }

    public static void markDismissed(String packageName) {
        getCounter(packageName).markDismissed();
    }

    /**
     * Hits for the app's own package are ignored, so recordHit never creates a counter for it.
     */
    public static void recordHit(String packageName) {
        if (!"com.valvoria.appsi".equals(packageName)) {
            getCounter(packageName).recordHit();
        }
    }

    public static int getCounterState(String packageName) {
        return getCounter(packageName).getState();
    }

    /**
     * Drops all counts for the package; a later call starts again from a fresh counter.
     */
    public static void removeCounter(String packageName) {
        counters.remove(packageName);
    }

    /**
     * Inserts and deletes run as separate tasks with no order between them. callback.onComplete
     * fires once per list, right away for an empty list or when its task finishes, so a caller
     * sees two completions per sync. Inserts go through the ContentResolver, while deletes write
     * the config table directly through AppsiDatabaseHelper.
     */
    public void syncDatasets(Context context, List<? extends DatasetItem> inserts,
                             List<? extends DatasetItem> deletes, DatasetCallback callback) {
        if (!inserts.isEmpty()) {
            new DatasetInsertTask(context, callback).execute(inserts);
        } else {
            callback.onComplete();
        }
        if (!deletes.isEmpty()) {
            new DatasetDeleteTask(context, callback).execute(deletes);
        } else {
            callback.onComplete();
        }
    }

    /**
     * Returns the new row id parsed from the last path segment of the Uri the resolver returns,
     * e.g. a last segment of "12" gives 12; a non-numeric segment throws NumberFormatException.
     */
    public long insertHotspot(Context context, ContentValues contentValues) {
        return Long.parseLong(
                context.getContentResolver()
                       .insert(HotspotsUris.HOTSPOTS_URI, contentValues).getLastPathSegment());
    }

    /**
     * Each ContentValues must carry its own _id, which selects the row to update. Observers of the
     * config URI are notified once after all updates, and not at all for an empty array.
     */
    public void updateHotspots(Context context, ContentValues[] updates) {
        ContentResolver resolver = context.getContentResolver();
        for (ContentValues update : updates) {
            resolver.update(HotspotsUris.HOTSPOTS_URI, update, "_id=?", new String[] {""+update.getAsLong("_id")});
        }
        if (updates.length > 0) {
            resolver.notifyChange(PluginConfigUris.CONFIG_URI, null);
        }
    }

    /**
     * Matches datasetUri exactly, and notifies observers only if at least one row was deleted.
     */
    public void deleteDataset(Context context, Uri uri){
        ContentResolver cr = context.getContentResolver();
        int deleted = cr.delete(PluginConfigUris.CONFIG_URI, "datasetUri=?",
                        new String[] {uri.toString()});
        if (deleted > 0) {
            cr.notifyChange(PluginConfigUris.CONFIG_URI, null);
        }
    }

    public void deleteDatasetsForPackage(Context context, String packageName){
        ContentResolver cr = context.getContentResolver();
        String selection = "datasetUri like ?";
        String prefix = "dataset://"+packageName+"/%";
        int deleted = cr.delete(PluginConfigUris.CONFIG_URI, selection, new String[] {prefix});
        if (deleted > 0) {
            cr.notifyChange(PluginConfigUris.CONFIG_URI, null);
        }
    }

    /**
     * Maps 0 to action_open_sidebar, 1 to action_open_recents, 2 to action_open_favorites, 3 to
     * action_open_swyper and 4 to action_open_search; any other code, such as 7, falls back to
     * action_open_sidebar.
     */
    public static String actionNameForCode(int code) {
        if (code == 0) {
            return "action_open_sidebar";
        } else if (2 == code) {
            return "action_open_favorites";
        } else if (1 == code) {
            return "action_open_recents";
        } else if (3 == code) {
            return "action_open_swyper";
        } else if (4 == code) {
            return "action_open_search";
        } else {
            return "action_open_sidebar";
        }
    }
    /**
     * Inverse of actionNameForCode: null or an unrecognised name gives 0. So a round trip through
     * both returns the name for the five known names and action_open_sidebar for anything else.
     */
    public static int actionCodeForName(String action) {
        int out = 0;
        if (!"action_open_sidebar".equals(action)) {
            if ("action_open_favorites".equals(action)) {
                out = 2;
            } else if ("action_open_recents".equals(action)) {
                out = 1;
            } else if ("action_open_swyper".equals(action)) {
                out = 3;
            } else if ("action_open_search".equals(action)) {
                out = 4;
            }
        }
        return out;
    }

    public void dumpDatasets(final Context context, final StringBuffer uiLog) {
        Cursor c = context.getContentResolver().query(PluginConfigUris.CONFIG_URI,
                                                      PluginColumns.PROJECTION,
                                                      null,
                                                      null, null);
        if (c == null) {
            return;
        }
        final int idColumn = c.getColumnIndex("_id");
        final int datasetUriColumn = c.getColumnIndex("datasetUri");

        try {
            while (c.moveToNext()) {
                long id = c.getLong(idColumn);
                String datasetUri = c.getString(datasetUriColumn);
                uiLog.append("| id: ").append(id);
                uiLog.append("| defaultDataset: ").append(datasetUri);
                uiLog.append("\n");
            }
        } finally {
            c.close();
        }
    }
}
