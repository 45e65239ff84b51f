/*
 * Deletes the config row matching each DatasetItem's URI in the background step, writing the table
 * directly through AppsiDatabaseHelper's writable database, then tells the listener it finished.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

class DatasetDeleteTask extends ListBackgroundTask<List<? extends DatasetItem>, Void, Void> {

    private final Context context;
    DatasetCallback listener;

    public DatasetDeleteTask(Context context, DatasetCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(List<? extends DatasetItem>... params) {
        // Only the first list passed to execute is used.
        List<? extends DatasetItem> deletes = params[0];
        final int count = deletes.size();

        SQLiteDatabase db = AppsiDatabaseHelper.getInstance(context).getWritableDatabase();

        // All deletes share one transaction: either every delete commits or, if one throws, none
        // do.
        db.beginTransaction();
        try {

            for (int i = 0; i < count; i++) {
                DatasetItem datasetItem = deletes.get(i);
                db.delete("config",
                          "datasetUri=?",
                          new String[] {datasetItem.getUri().toString()});
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        listener.onComplete();
    }
}
