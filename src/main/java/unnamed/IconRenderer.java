/*
 * Plugged into IconFileProvider: maps a uri to a key, checks it, and draws it at a requested size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface IconRenderer<T> {

    T resolve(Uri uri);

    boolean canRender(Context context, T key);

    Bitmap renderIcon(Context context, T key, int width, int height);

    Context getContext();
}
