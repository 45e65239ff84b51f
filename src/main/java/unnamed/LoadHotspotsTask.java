/*
 * Reads all hotspots in the background and gives them to the manager activity's updateAdapter,
 * holding the activity only weakly.
 */
package unnamed;

import android.content.Context;

import com.valvoria.appsi.HotspotsManagerActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class LoadHotspotsTask extends BackgroundTask<Void, Void, List<Hotspot>> {

  final WeakReference<HotspotsManagerActivity> activityRef;

  public LoadHotspotsTask(HotspotsManagerActivity activity) {
    this.activityRef = new WeakReference<>(activity);
  }

  @Override
  protected List<Hotspot> doInBackground(Void... params) {
    Context context = activityRef.get();
    if (context == null) return null;

    return AppsiDatabase.queryHotspots(context);
  }

  @Override
  protected void onPostExecute(List<Hotspot> result) {
    HotspotsManagerActivity activity = activityRef.get();
    // A collected activity gets nothing; the weak reference stays cleared once doInBackground
    // found it empty, so that null result is never delivered.
    if (activity != null) {
      activity.updateAdapter(result);
    }
  }

}
