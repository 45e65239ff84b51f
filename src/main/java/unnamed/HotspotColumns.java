/*
 * Lists the column names read from a hotspot row, starting with the standard id column from
 * BaseColumns.
 */
package unnamed;

import android.provider.BaseColumns;

public interface HotspotColumns extends BaseColumns {

  String[] PROJECTION = new String[]{
      _ID,
      "name",
      "datasetUri",
      "pluginYposition",
      "pluginHeight",
      "left",
      "needsConfiguration",
      "upaction",
      "downaction",
      "centeraction",
      "customactionsenabled",
      "alwaysOpenLast",
  };
}
