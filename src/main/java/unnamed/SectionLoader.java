/*
 * Tracks which section URIs of one dataset are still loading and tells a LoadingStateListener when
 * loading goes from idle to busy and back. loadSections maps each section URI to its list index,
 * starts loads for untitled sections that are not already loading, and marks them pending. Because
 * the constructor registers with SidebarContentLoader, onLoadStarted and onLoadFinished are called
 * for URIs beyond this dataset, so only URIs mapped by the last loadSections are acted on. A
 * finished load hands the cached items to the adapter at the mapped index, and the finish callback
 * fires when the pending set empties.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.valvoria.appsi.plugins.PluginScanner;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the sections of a dataset and tracks their loading state
 */
public class SectionLoader implements UriLoadListener {
    
    /**
     * Held weakly, so loadSections does nothing once the context has been collected.
     */
    private final WeakReference<Context> contextRef;

    PluginScanner.Dataset dataset;

    private LoadingStateListener listener;

    /**
     * URIs whose load has started and not yet finished; an empty set means idle, and set semantics
     * make a repeated start for the same URI harmless.
     */
    private Set<Uri> pendingUris = new HashSet<>();

    private SidebarListAdapter callback;

    /**
     * Maps a section URI to its index in dataset.getSections(), which is used as the adapter
     * position; if two sections share a URI, the later index wins.
     */
    private Map<Uri, Integer> uriPositions = new HashMap<>();

    SparseArray<Bitmap> icons;

    private OverflowMenu sectionListener;

    public SectionLoader(Context context, PluginScanner.Dataset dataset,
                             SidebarListAdapter callback,
                             SparseArray<Bitmap> icons,
                             OverflowMenu sectionListener) {


        this.callback = callback;
        this.icons = icons;
        this.dataset = dataset;
        this.contextRef = new WeakReference<>(context);
        this.sectionListener = sectionListener;
        // Registered at construction so that start and finish events for this dataset's URIs reach
        // this object.
        SidebarContentLoader.addListener(this);
    }

    /**
     * Replaces the dataset and collaborators and forgets all tracked URIs without notifying the
     * listener; loadSections has to run again before any URI is matched.
     */
    public void reset(PluginScanner.Dataset dataset, SidebarListAdapter callback,
                      SparseArray<Bitmap> icons,
                      OverflowMenu sectionListener) {

        this.callback = callback;
        this.dataset = dataset;
        this.icons = icons;
        this.sectionListener = sectionListener;
        this.pendingUris.clear();
        this.uriPositions.clear();
    }

    /**
     * Listener method that is called when an item is loaded by the
     * {@link SidebarContentLoader}.
     * @param uri the uri of the item that was loaded
     */
    @Override
    public void onLoadFinished(Uri uri) {
        // URIs not mapped by the last loadSections are ignored, so another loader's events cannot
        // change this state.
        if (uriPositions.containsKey(uri)) {
            pendingUris.remove(uri);
            boolean isFavoritesUri = SectionLookup.isFavoritesUri(dataset, uri);
            int position;
            if (callback != null) {
                position = uriPositions.get(uri);
                List<SidebarItem> items = UriItemsCache.getInstance().getItems(uri);
                // The items may be null (see the check below) and are passed to the adapter as
                // they are.
                callback.setSectionItems(position, items);

                // Only the favorites section is reported to the overflow menu: null items count as
                // empty, otherwise it is reported as loaded under the section key.
                if (isFavoritesUri) {
                    PluginScanner.Section section = SectionLookup.favoritesSection(dataset);
                    if (items == null) {
                        sectionListener.onSectionEmpty(uri);
                    } else {
                        sectionListener.onSectionLoaded(section.getKey(), uri);
                    }
                }
            }
            // Finished fires when the last pending URI is removed; with pending {A, B}, finishing
            // A reports nothing and finishing B reports finished once.
            if (pendingUris.isEmpty()) {
                onLoadingFinished();
            }
        }
    }

    /**
     * Callback method that is called by the SidebarContentLoader when it started
     * the uri
     * @param uri the uri loaded
     */
    @Override
    public void onLoadStarted(Uri uri) {
        if (uriPositions.containsKey(uri)) {
            // Idle state is captured before the add, so only the idle-to-busy change notifies the
            // listener.
            boolean wasIdle = pendingUris.isEmpty();
            if (!pendingUris.contains(uri)) {
                pendingUris.add(uri);
                if (wasIdle) {
                    onLoadingStarted();
                }
            }
        }
    }

    public void loadSections() {
        Context context = contextRef.get();
        if (context == null) return;
        // Earlier mappings are dropped so URIs from a previous dataset no longer match.
        pendingUris.clear();
        uriPositions.clear();

        // Start is announced in every case; if nothing ends up pending, finished follows at the
        // end of this same call.
        onLoadingStarted();

        PluginScanner.Dataset dataset = this.dataset;
        List<PluginScanner.Section> sections = dataset.getSections();
        int sectionsCount = sections.size();
        for (int i = 0; i < sectionsCount; i++) {

            PluginScanner.Section section = sections.get(i);
            final String customTitle = section.getTitle();
            Uri sectionUri = section.getUri();
            uriPositions.put(sectionUri, i);

            // A load already running elsewhere still counts as pending, so its finish event moves
            // this loader's state.
            if (SidebarContentLoader.isLoading(sectionUri)) {
                pendingUris.add(sectionUri);
            }
            // Only sections without a custom title are loaded here; a titled section is mapped,
            // but it becomes pending only if it is already loading.
            if (customTitle == null) {
                DependencyMonitor dependencyMonitor = DependencyMonitor.getInstance(context);
                // A URI that is already loading gets no second load.
                if (!SidebarContentLoader.isLoading(sectionUri)) {
                    Loadable loadable = dependencyMonitor.createSectionLoader(i, section, dataset, icons);
                    try {
                        loadable.load();
                    } catch (LoaderException e) {
                        Log.d("Sidebar", "already loading !?!", e);
                    }
                }
                // The URI is added even when load() threw, so that section stays pending until a
                // finish event arrives for it.
                pendingUris.add(sectionUri);
            }
        }
        if (pendingUris.isEmpty()) {
            onLoadingFinished();
        }
    }

    protected void onLoadingStarted() {
        if (listener != null) {
            listener.onLoadingStarted();
        }
    }

    protected void onLoadingFinished() {
        if (listener != null) {
            listener.onLoadingFinished();
        }
    }

    public void setListener(LoadingStateListener listener) {
        this.listener = listener;
    }

    /**
     * After this, finish events still update the pending set but reach no adapter and no listener.
     */
    public void release() {
        callback = null;
        listener = null;
    }
}
