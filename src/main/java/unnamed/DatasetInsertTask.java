/*
 * Inserts one config row per DatasetItem, holding only its URI, with a single bulkInsert through
 * the ContentResolver, then tells the listener it finished.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

class DatasetInsertTask extends ListBackgroundTask<List<? extends DatasetItem>, Void, Void> {

    private final Context context;
    DatasetCallback listener;

    public DatasetInsertTask(Context context, DatasetCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(List<? extends DatasetItem>... params) {
        // Only the first list passed to execute is used; an empty list gives an empty array.
        List<? extends DatasetItem> inserts = params[0];
        final int count = inserts.size();
        ContentValues[] valuesArray = new ContentValues[count];

        for (int i = 0; i < count; i++) {
            DatasetItem datasetItem = inserts.get(i);
            ContentValues values = new ContentValues();
            values.put("datasetUri", datasetItem.getUri().toString());
            valuesArray[i] = values;
        }
        // All rows go to the resolver in this one call.
        context.getContentResolver().bulkInsert(PluginConfigUris.CONFIG_URI, valuesArray);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        listener.onComplete();
    }
}
