/*
 * Exposes the URI that sync tasks store as datasetUri, plus a name.
 */
package unnamed;

import android.net.Uri;

public interface DatasetItem {
    Uri getUri();

    String getName();
}
