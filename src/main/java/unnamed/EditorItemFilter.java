package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valvoria.appsisupport.internal.FieldValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The store of the home items over HomeContract.CONTENT_URI. A change of the stored rows is sent
 * on the BroadcastHub as com.valvoria.appsi.home.ACTION_HOME_UPDATED. Tile update requests that
 * are not forced are filtered while one for the same tile is still waiting for its values.
 */
public class EditorItemFilter {

    private static final Set<String> pendingUpdates = new HashSet<String>();

    /**
     * Starts watching the home rows.
     */
    public static void initialize(final Context context) {
        final Context appContext = context.getApplicationContext();
        ContentObserver homeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                BroadcastHub.getInstance(appContext)
                        .sendBroadcast(new Intent("com.valvoria.appsi.home.ACTION_HOME_UPDATED"));
            }
        };
        appContext.getContentResolver().registerContentObserver(HomeContract.CONTENT_URI, true,
                homeObserver);
        AdapterRegistry.register(new HomePluginListener() {
            @Override
            public void onFieldValuesChanged(String packageName, int fieldId, FieldValues values) {
                pendingUpdates.remove(packageName + "/" + fieldId);
            }
        });
    }

    /**
     * Forgets the update requests still waiting for values.
     */
    public static void clearFilters(Context context) {
        pendingUpdates.clear();
    }

    /**
     * The stored home items in position order, or null if they can't be read.
     */
    public static List<EditorItem> loadItems(Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(HomeContract.CONTENT_URI, null, null, null,
                    HomeContract.POSITION);
            if (c == null) return null;
            List<EditorItem> items = new ArrayList<EditorItem>(c.getCount());
            while (c.moveToNext()) {
                items.add(EditorItem.fromCursor(c));
            }
            return items;
        } catch (RuntimeException e) {
            Log.w("EditorItemFilter", "error loading home items", e);
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * The items to show: a copy of the list, empty for null.
     */
    public static List<EditorItem> filter(List<EditorItem> items) {
        List<EditorItem> result = new ArrayList<EditorItem>();
        if (items != null) {
            result.addAll(items);
        }
        return result;
    }

    /**
     * Asks the plugin for the values of one tile. Listeners (the home list) get them.
     */
    public static void requestHomePluginUpdate(Context context, String packageName, int fieldId,
            boolean forced) {
        String key = packageName + "/" + fieldId;
        if (!forced && pendingUpdates.contains(key)) {
            return;
        }
        pendingUpdates.add(key);
        AdapterRegistry.getPluginAdapter(context, packageName).requestFieldValues(fieldId);
    }
}
