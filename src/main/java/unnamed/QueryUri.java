package unnamed;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

public class QueryUri {
        public final String selection;
        public final String[] selectionArgs;
        public final String table;

        /**
         * With one path segment, the segment names the table and the selection passes through
         * unchanged. With two, they name the table and the row id, and a caller-supplied selection
         * is refused. Any other count is rejected.
         */
        public QueryUri(Uri uri, String originalSelection, String[] originalSelectionArgs) {
            if (uri.getPathSegments().size() == 1) {
                table = uri.getPathSegments().get(0);
                selection = originalSelection;
                selectionArgs = originalSelectionArgs;
            } else if (uri.getPathSegments().size() != 2) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            } else if (!TextUtils.isEmpty(originalSelection)) {
                throw new UnsupportedOperationException("WHERE clause not supported: " + uri);
            } else {
                table = uri.getPathSegments().get(0);
                selection = "_id=" + ContentUris.parseId(uri);
                selectionArgs = null;
            }
        }

        /**
         * Accepts only URIs with exactly one path segment, which names the table. No selection is
         * applied.
         */
        public QueryUri(Uri uri) {
            if (uri.getPathSegments().size() != 1) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
            table = uri.getPathSegments().get(0);
            selection = null;
            selectionArgs = null;
        }
}
