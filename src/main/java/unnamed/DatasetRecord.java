/*
 * Immutable pair of a config row id and its parsed dataset URI.
 */
package unnamed;

import android.net.Uri;

public class DatasetRecord {

    public final long id;

    public final Uri uri;

    public DatasetRecord(long id, Uri uri) {
        this.id = id;
        this.uri = uri;
    }
}
