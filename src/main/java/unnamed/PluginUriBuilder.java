/*
 * Builds a URI by appending one encoded path segment to a base URI, through a lazily created
 * shared instance.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginUriBuilder {
    private Map<String, String> uriCache = new ConcurrentHashMap<String, String>();
    private static PluginUriBuilder instance;
    private Context context;

    public PluginUriBuilder(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context.
     */
    public synchronized static PluginUriBuilder getInstance(Context context) {
        if (instance == null) instance = new PluginUriBuilder(context);
        return instance;
    }

    public Uri buildUri(String path, String appendTo) {
        return Uri.withAppendedPath(Uri.parse(appendTo), Uri.encode(path));
    }
}
