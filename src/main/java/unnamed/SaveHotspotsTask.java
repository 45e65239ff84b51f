/*
 * Writes hotspot content values to the database off the UI thread, then lets onPostExecute finish
 * the positions screen.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.valvoria.appsi.HotspotPositionsActivity;

public class SaveHotspotsTask extends BackgroundTask<ContentValues[], Void, Void> {

  final HotspotPositionsActivity activity;
  final Context context;

  public SaveHotspotsTask(HotspotPositionsActivity activity, Context context) {
    super();
    this.activity = activity;
    this.context = context;
  }

  @Override
  protected Void doInBackground(ContentValues[]... params) {
    // Only the first array is written, so execute must get at least one; its rows go to
    // updateHotspots in a single call.
    ContentValues[] values = params[0];
    AppsiDatabase.getInstance().updateHotspots(context, values);
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    // Notifies config observers after the update has been written, then dismisses the progress
    // dialog and navigates up.
    activity.getContentResolver().notifyChange(PluginConfigUris.CONFIG_URI, null);
    activity.progressDialog.dismiss();
    activity.goUp();
  }
}
