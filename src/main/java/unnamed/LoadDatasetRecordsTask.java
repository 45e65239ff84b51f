/*
 * Queries the stored dataset records off the UI thread and hands the list to the activity through
 * setDatasetRecords.
 */
package unnamed;

import android.content.Context;

import com.valvoria.appsi.HotspotsManagerActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class LoadDatasetRecordsTask extends BackgroundTask<Void, Void, List<DatasetRecord>> {

  final WeakReference<HotspotsManagerActivity> activityRef;
  final HotspotsManagerActivity activity;

  public LoadDatasetRecordsTask(HotspotsManagerActivity hotspotsManagerActivity, WeakReference<HotspotsManagerActivity> activityRef) {
    super();
    this.activity = hotspotsManagerActivity;
    this.activityRef = activityRef;
  }

  @Override
  protected List<DatasetRecord> doInBackground(Void... params) {
    // The context comes from the weak reference, while delivery in onPostExecute uses the
    // separately passed activity.
    Context context = activityRef.get();
    // Returns null once the context has been collected. setDatasetRecords still receives that
    // null.
    if (context == null) return null;

    return AppsiDatabase.queryDatasets(context);
  }

  @Override
  protected void onPostExecute(List<DatasetRecord> result) {
    activity.setDatasetRecords(result);
  }
}
