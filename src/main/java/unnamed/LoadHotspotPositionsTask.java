/*
 * Feeds the hotspot list read from the database to onHotspotsLoaded of the positions activity
 * given to the constructor.
 */
package unnamed;

import android.content.Context;

import com.valvoria.appsi.HotspotPositionsActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Task that queries all hotspots in a background thread.
 */
public class LoadHotspotPositionsTask extends
    BackgroundTask<Void, Void, List<Hotspot>>{

  final WeakReference<HotspotPositionsActivity> activityRef;
  final HotspotPositionsActivity activity;

  public LoadHotspotPositionsTask(HotspotPositionsActivity activity, WeakReference<HotspotPositionsActivity> activityRef) {
    super();
    this.activity = activity;
    this.activityRef = activityRef;
  }

  @Override
  protected List<Hotspot> doInBackground(Void... params) {
    Context context = activityRef.get();
    // Once the weakly held activity is gone, the query is skipped and onHotspotsLoaded receives
    // null, since delivery uses the strongly held field.
    if (context == null) return null;

    return AppsiDatabase.queryHotspots(context);
  }

  @Override
  protected void onPostExecute(List<Hotspot> result) {
    activity.onHotspotsLoaded(result);
  }
}
