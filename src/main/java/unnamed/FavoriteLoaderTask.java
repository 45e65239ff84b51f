/*
 * Queries the content provider that answers a URL and turns each row into a SidebarItem for the
 * favorite picker. doInBackground runs the load and passes each item to publishProgress, and
 * onProgressUpdate then adds it to the adapter, so rows show up as they are read. Nothing is added
 * if the context has been collected, if no provider answers, or if the query gives no cursor.
 * Security and remote errors are logged and the URL is skipped. The cursor and the provider client
 * are closed in finally blocks.
 */
package unnamed;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;

public class FavoriteLoaderTask extends ListBackgroundTask<Void, SidebarItem, Void> {

    /**
     * Held weakly so the task does not keep the context alive; loadFavorites stops at once if it
     * has been collected.
     */
    private final WeakReference<Context> contextRef;
    private final String url;
    private final FavoritePickerAdapter adapter;
    private final String iconUriPrefix;
    private final Bitmap icon;

    public FavoriteLoaderTask(Context context, String url, FavoritePickerAdapter adapter,
            String iconUriPrefix, Bitmap icon) {
        this.url = url;
        this.adapter = adapter;
        this.iconUriPrefix = iconUriPrefix;
        this.icon = icon;
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        loadFavorites(url);
        return null;
    }

    private void loadFavorites(String url) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(url);

        ContentProviderClient client = resolver.acquireContentProviderClient(uri);
        // no provider answers the url, e.g. its plugin was removed
        if (client == null) {
            return;
        }
        try {

            // Query the implementation for this content resolver
            Cursor cursor = client.query(uri, null, null, null, null);
            // the provider may return no cursor at all
            if (cursor == null) {
                return;
            }
            try {

                // Column indexes are looked up once before the loop; getColumnIndex gives -1 for a
                // column the provider lacks, which the effect_color check below relies on.
                int titleIndex = cursor.getColumnIndex("title");
                int internalIdIndex = cursor.getColumnIndex("_internalId");
                int idIndex = cursor.getColumnIndex("_id");
                int resolveTitleIndex = cursor.getColumnIndex("description");
                int effectColorIndex = cursor.getColumnIndex("effect_color");
                while (cursor.moveToNext()) {
                    // Checked before each row, so an interrupted task stops early; items already
                    // published stay in the adapter.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    SidebarItem item = new SidebarItem();
                    item.id = cursor.getLong(idIndex);
                    item.title = cursor.getString(titleIndex);
                    item.setDescription(cursor.getString(resolveTitleIndex));
                    // Every item gets the same icon bitmap and icon URI prefix that were passed to
                    // the constructor.
                    item.defaultIcon = icon;
                    item.externalId = cursor.getString(internalIdIndex);
                    item.iconUriPrefix = iconUriPrefix;
                    // hasEffectColor is set only when the provider has an effect_color column;
                    // otherwise the item keeps whatever SidebarItem starts with.
                    if (effectColorIndex != -1) {
                        item.hasEffectColor = true;
                        item.effectColor = cursor.getInt(effectColorIndex);
                    }
                    // Rows are published one at a time, so onProgressUpdate receives one-element
                    // arrays from this loop.
                    publishProgress(item);
                }
            } finally {
                cursor.close();
            }
        } catch (SecurityException e) {
            Log.w("Sidebar", "error loading content data for url: " + url + " skipping");
        } catch (RemoteException e) {
            Log.w("Sidebar", "error loading content data for url: " + url + " skipping");
        } finally {
            // Runs on every path after the client is acquired, including the null-cursor return
            // and the interrupt return.
            client.release();
        }
    }

    @Override
    protected void onProgressUpdate(SidebarItem... values) {
        addFavorites(values);
    }

    /**
     * Adds items in the order given; each addItem notifies the adapter's observers separately.
     */
    protected void addFavorites(SidebarItem... favorite) {
        for (SidebarItem item : favorite) {
            adapter.addItem(item);
        }
    }
}
