/*
 * Supplies a projection of the id, dataset URI and plugin type columns.
 */
package unnamed;

import android.provider.BaseColumns;

public interface PluginColumns extends BaseColumns {

    String PROJECTION[] = {_ID, "datasetUri", "pluginType"};
}
