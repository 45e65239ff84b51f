/*
 * Told when a uri's load starts and when its result is delivered.
 */
package unnamed;

import android.net.Uri;

public interface UriLoadListener {
    void onLoadFinished(Uri uri);

    void onLoadStarted(Uri uri);
}
