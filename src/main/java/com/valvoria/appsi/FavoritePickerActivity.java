/*
 * Lets the user pick one item from a plugin's picker provider and store it as a favorite at a
 * given index. onCreate reads the picker and target provider URIs, lookup method, default bitmap
 * and item index from intent extras, and finishes if no index was passed. Otherwise a
 * FavoriteLoaderTask fills the shared adapter in the background, and a
 * FavoritePickerItemClickListener receives the index for the user's choice. The static
 * saveFavorite gives other classes a way to reach the private insertFavorite, which writes one row
 * to the target provider.
 */
package com.valvoria.appsi;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;

import unnamed.FavoriteLoaderTask;
import unnamed.FavoritePickerAdapter;
import unnamed.FavoritePickerItemClickListener;
import unnamed.SidebarItem;

/**
 * An activity used to pick favorites
 */
public class FavoritePickerActivity extends Activity {

    String targetUri;
    String lookupMethod;
    Bitmap defaultBitmap;

    /**
     * Static entry point to the private insertFavorite, so classes outside this activity can store
     * a chosen item.
     */
    public static void saveFavorite(FavoritePickerActivity activity, long itemIndex,
                                    SidebarItem item) {
        activity.insertFavorite(itemIndex, item);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.list_dialog);

        Intent intent = getIntent();
        String pickerUri = intent.getStringExtra("com.valvoria.appsi.PluginHelper.PICKER_CONTENT_PROVIDER_URI");
        targetUri = intent.getStringExtra("com.valvoria.appsi.PluginHelper.TARGET_CONTENT_PROVIDER_URI");
        lookupMethod = intent.getStringExtra("com.valvoria.appsi.PluginHelper.PICKER_LOOKUP_METHOD");
        defaultBitmap = intent.getParcelableExtra("com.valvoria.appsi.PluginHelper.DEFAULT_BITMAP");
        // -1 is the "no index" sentinel checked just below; without an index there is no slot to
        // save into.
        long itemIndex = getIntent().getLongExtra("com.valvoria.appsi.PluginHelper.ITEM_INDEX", -1);

        if (itemIndex == -1) {
            finish();
        } else {
            // The adapter starts empty and is handed to both the loader task and the list, so
            // items the task adds later show up in the same list.
            FavoritePickerAdapter adapter = new FavoritePickerAdapter(new ArrayList<SidebarItem>(), this);
            FavoriteLoaderTask task = new FavoriteLoaderTask(this,
                    pickerUri,
                    adapter,
                    lookupMethod,
                    defaultBitmap);
            task.execute();
            ListView listView = (ListView) findViewById(R.id.listview);
            listView.setAdapter(adapter);
            FavoritePickerItemClickListener clickListener = new FavoritePickerItemClickListener(
                    this,
                    adapter,
                    itemIndex);
            listView.setOnItemClickListener(clickListener);
        }


    }

    /**
     * Writes one row whose _internalId is the item's externalId and whose _id is the slot index.
     * For example, index 2 stores the item as row id 2 in the target provider.
     */
    private void insertFavorite(long itemIndex, SidebarItem item) {
        Uri target = Uri.parse(targetUri);
        ContentResolver contentResolver = getContentResolver();
        ContentProviderClient contentProviderClient = contentResolver.acquireContentProviderClient(
                target);
        // no provider answers the target, e.g. its plugin was removed
        if (contentProviderClient == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("_internalId", item.externalId);
            values.put(BaseColumns._ID, itemIndex);
            contentProviderClient.insert(target, values);

        } catch (RemoteException e) {
            // The failure is only logged; the activity stays open and nothing is retried.
            Log.w("FavoritePicker", "error saving to provider", e);
        } finally {
            // Released in finally so the client is freed whether the insert succeeds or throws.
            contentProviderClient.release();
        }
    }
}
