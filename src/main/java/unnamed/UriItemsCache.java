/*
 * Holds sidebar item lists keyed by Uri in one shared instance created when the class loads;
 * getItems returns null for a uri that was never stored, and putItems replaces any earlier list.
 */
package unnamed;

import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Singleton cache of the sidebar items loaded for a uri.
 *
 */
public class UriItemsCache {

	private WeakHashMap<String, WeakReference<String>> stringCache;

	private static UriItemsCache instance = new UriItemsCache();

	public static UriItemsCache getInstance() {
		return instance;
	}

	/**
	 * Entries stay until they are replaced, since nothing here removes them, and the stored list
	 * is the caller's own object.
	 */
	private final Map<Uri, List<SidebarItem>> uriItems = new HashMap<Uri, List<SidebarItem>>();

	private UriItemsCache() {
		stringCache = new WeakHashMap<String, WeakReference<String>>();
	}

	public List<SidebarItem> getItems(Uri uri) {
		return uriItems.get(uri);
	}

	public void putItems(Uri uri, List<SidebarItem> items) {
		uriItems.put(uri, items);
	}

	// Returns the given string unchanged
	public String canonicalKey(String s) {
		return s;
	}
}
