package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvoria.appsi.HotspotView;
import com.valvoria.appsi.HotspotsManagerActivity;
import com.valvoria.appsi.R;
import com.valvoria.appsi.plugins.PluginScanner.AppsiConfiguration;
import com.valvoria.appsi.plugins.PluginScanner.Dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists hotspots. Name, subtitle and icon are cached per hotspot id, so each is resolved only once
 * per hotspot.
 */
public class HotspotsAdapter extends BaseAdapter implements View.OnClickListener {


  final HotspotsManagerActivity activity;
  public List<Hotspot> hotspots = new ArrayList<>();

  public LongSparseArray<String> names = new LongSparseArray<>();

  public LongSparseArray<String> subtitles = new LongSparseArray<>();

  public LongSparseArray<Bitmap> icons = new LongSparseArray<>();

  public HotspotsAdapter(HotspotsManagerActivity activity) {
    this.activity = activity;
  }

  /**
   * Get the data item associated with the specified position in the data set.
   *
   * @param position Position of the item whose data we want within the adapter's
   *                 data set.
   * @return The data at the specified position.
   */
  @Override
  public Object getItem(int position) {
    return getHotspot(position);
  }

  /**
   * How many items are in the data set represented by this Adapter.
   *
   * @return Count of items.
   */
  @Override
  public int getCount() {
    return hotspots.size();
  }

  public Hotspot getHotspot(int position) {
    return hotspots.get(position);
  }

  /**
   * Get the row id associated with the specified position in the list.
   *
   * @param position The position of the item within the adapter's data set whose row id we want.
   * @return The id of the item at the specified position.
   */
  @Override
  public long getItemId(int position) {
    // The row id is the position, not the hotspot id.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Context context = parent.getContext();
    View view;
    if (convertView != null) {
      view = convertView;
    } else {
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      view = layoutInflater.inflate(R.layout.hotspot_view, parent, false);
      // The click listener is set only on newly inflated rows, and recycled rows keep it. onClick
      // expects the clicked view's tag to hold the hotspot.
      view.findViewById(R.id.gestures_button).setOnClickListener(this);
    }
    Hotspot hotspot = hotspots.get(position);

    long id = hotspot.id;
    Bitmap bitmap = icons.get(id);
    boolean alwaysOpenLast = hotspot.alwaysOpenLast;
    String name = names.get(id);
    String summary = subtitles.get(id);

    // A missing icon marks the row as unresolved, so name, summary and icon are computed and
    // cached together. The hotspot's own name wins. Otherwise the dataset title is used, or the
    // home screen label when there is no dataset.
    if (bitmap == null) {
      Dataset dataset = hotspot.getDataset(context);

      name = hotspot.name;
      if (name == null) {
        if (dataset == null) {
          name = context.getString(R.string.home_screen_name);
        } else {
          name = dataset.getTitle();
        }
      }
      if (summary == null) {
        if (dataset == null) {
          summary = context.getString(R.string.home_screen_name);
        } else {
          summary = dataset.getTitle();
        }
      }

      if (dataset == null) {
        Resources resources = context.getResources();
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_menu_home);
      } else {
        bitmap = dataset.getIcon();
        if (bitmap == null) {
          // Falls back to the plugin configuration's icon when the dataset has none.
          AppsiConfiguration configuration = hotspot.getConfiguration(context);
          bitmap = configuration.getIcon();
        }
      }
      icons.put(id, bitmap);
      names.put(id, name);
      subtitles.put(id, summary);
    }
    // While alwaysOpenLast is set, the reopen text overrides the cached subtitle.
    if (alwaysOpenLast) {
      summary = context.getString(R.string.reopen_last_plugin);
    }

    HotspotView hotspotView = (HotspotView) view;
    hotspotView.bind(hotspot, name, summary, bitmap);

    return view;
  }

  public void removeHotspot(Hotspot hotspot) {
    hotspots.remove(hotspot);
    notifyDataSetChanged();


  }

  /**
   * Copies the items, so later changes to the argument do not affect the adapter.
   */
  public void setHotspots(List<Hotspot> hotspots) {
    this.hotspots.clear();
    this.hotspots.addAll(hotspots);
    notifyDataSetChanged();
  }

  @Override
  public void onClick(View v) {
    Hotspot hotspot = (Hotspot) v.getTag();
    if (hotspot == null) return;
    activity.openGestureSettings(hotspot);
  }
}
