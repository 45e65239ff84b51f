package unnamed;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class UriSelection {

    public final String table;

    public final String[] selectionArgs;

    public final String selection;

    public UriSelection(Uri uri, String selection, String[] selectionArgs) {
        // One path segment is accepted together with the caller's selection; two segments (table
        // and row id) select that row; any other count throws.
        if (uri.getPathSegments().size() == 1) {
            table = uri.getPathSegments().get( 0 );
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        } else if (uri.getPathSegments().size() != 2) {
            throw new IllegalArgumentException( "Invalid URI: " + uri );
        } else if (!TextUtils.isEmpty( selection )) {
            throw new UnsupportedOperationException( "WHERE clause not supported: " + uri );
        } else {
            table = uri.getPathSegments().get( 0 );

            this.selection = BaseColumns._ID + "=" + ContentUris.parseId(uri);
            this.selectionArgs = null;
        }
    }
}
