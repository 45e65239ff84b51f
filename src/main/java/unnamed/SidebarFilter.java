/*
 * Searches the titles of cached sidebar items for the typed text and hands the matches to
 * SidebarListAdapter. updateSources must run first: it copies the dataset records and
 * configurations and works out which search provider URIs may be searched. performFiltering, which
 * the Filter base class runs on a worker thread, walks each configuration's providers, and
 * addMatches adds a header plus matches for every allowed URI. publishResults, on the UI thread,
 * either drops the adapter's filtered list when the query was cleared or replaces its contents
 * with the new matches.
 */
package unnamed;

import android.net.Uri;
import android.widget.Filter;

import com.valvoria.appsi.plugins.PluginScanner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class SidebarFilter extends Filter {
    final SidebarListAdapter adapter;
    /**
     * The empty list that cleared results carry. Matches go to a new list on each run.
     */
    private final List<SidebarItem> emptyResults = new ArrayList<SidebarItem>();

    /**
     * search provider uris of the sections that belong to the given datasets
     */
    private List<Uri> allowedUris = new ArrayList<Uri>();

    /**
     * Shared across runs, and its dataset field is overwritten at the start of every non-empty run
     * before sorting.
     */
    private DatasetMatchComparator comparator = new DatasetMatchComparator(this);

    private final List<DatasetRecord> datasets = new ArrayList<DatasetRecord>();
    private final List<PluginScanner.AppsiConfiguration> configurations
            = new ArrayList<PluginScanner.AppsiConfiguration>();
    private PluginScanner.Dataset dataset;


    void setDataset(PluginScanner.Dataset dataset) {
        this.dataset = dataset;
    }

    SidebarFilter(SidebarListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Rebuilds allowedUris from scratch. A configuration's dataset counts only if its id equals
     * the uri of one of the given records, and then each of its sections with a non-null search id
     * adds the URI of the provider named by that id. Two sections naming one provider add the URI
     * twice, which the contains checks in filterItems tolerate.
     */
    void updateSources(List<DatasetRecord> datasets,
                       List<PluginScanner.AppsiConfiguration> configurations) {

        this.configurations.clear();
        this.configurations.addAll(configurations);
        this.datasets.clear();
        this.datasets.addAll(datasets);
        allowedUris.clear();

        int size = datasets.size();

        // A set of record URIs, so the per-dataset membership check below is a hash lookup.
        Set<Uri> ids = new HashSet<Uri>();
        for (int i = 0; i < size; i++) {
            DatasetRecord current = datasets.get(i);
            ids.add(current.uri);
        }

        size = configurations.size();
        for (int i = 0; i < size; i++) {
            PluginScanner.AppsiConfiguration configuration = configurations.get(i);
            for (PluginScanner.Dataset current : configuration.getDatasets()) {
                if (ids.contains(current.getId())) {
                    for (PluginScanner.Section section : current.getSections()) {
                        String searchId = section.getSearchId();
                        // Sections without a search id are not searchable and add no URI.
                        if (searchId == null) continue;
                        PluginScanner.SearchProvider provider = configuration.getSearchProvider(searchId);
                        allowedUris.add(provider.getUri());

                    }

                }
            }
        }
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        return filterItems(constraint);

    }

    /**
     * Results come in configuration order, and within a configuration in the order
     * getSearchProviders returns them. Providers with a null URI, or one outside allowedUris,
     * contribute nothing.
     */
    protected SidebarFilterResults filterItems(CharSequence constraint) {
        SidebarFilterResults results = new SidebarFilterResults(this);

        // An empty or null query marks the result as cleared rather than as a search with zero
        // hits, so publishResults leaves search mode instead of showing an empty list.
        if (constraint == null || constraint.length() == 0) {
            results.values = emptyResults;
            results.count = 0;
            results.cleared = true;
            return results;
        }

        // The query is lowercased once here, and addMatches compares it against lowercased titles,
        // so matching ignores case.
        final String prefix = constraint.toString().toLowerCase();

        // A new list for each run, so a run on the worker thread leaves alone the list that
        // publishResults of the run before may still be copying.
        final List<SidebarItem> buffer = new ArrayList<SidebarItem>();

        // Sorting reorders the filter's own copy of the records so that those whose uri equals the
        // selected dataset's id come first.
        comparator.dataset = this.dataset;
        Collections.sort(datasets, comparator);


        int size = configurations.size();
        for (int i = 0; i < size; i++) {
            PluginScanner.AppsiConfiguration configuration = configurations.get(i);

            Collection<PluginScanner.SearchProvider> searchProviders = configuration.getSearchProviders();
            if (searchProviders.isEmpty()) continue;

            for (PluginScanner.SearchProvider provider : searchProviders) {
                Uri searchUri = provider.getUri();
                if (searchUri == null) continue;

                if (allowedUris.contains(searchUri)) {
                    addMatches(configuration, buffer, searchUri, prefix);
                }
            }
        }
        results.cleared = false;
        results.values = buffer;
        results.count = buffer.size();
        return results;
    }

    /**
     * Adds one provider's cached items whose lowercase title contains the prefix. Prefix matches
     * come first in cache order and other matches follow. emphasisStart and emphasisEnd hold the
     * start and end of the match: "ca" in "Music cast" gives 6 and 8.
     */
    void addMatches(PluginScanner.AppsiConfiguration appsiConfiguration, List<SidebarItem> results, Uri uri, String prefix) {

        UriItemsCache cache = UriItemsCache.getInstance();

        List<SidebarItem> sidebarItems = cache.getItems(uri);

        if (sidebarItems == null || sidebarItems.isEmpty()) return;

        // Both values start at the list's current size. headerIndex marks where this provider's
        // header will go, and start is the insertion point just after the prefix matches added so
        // far.
        int headerIndex = results.size();
        int start = headerIndex;
        int sidebarSize = sidebarItems.size();

        // number of new items added, this indicates whether we need a section header
        int count = 0;

        for (int i = 0; i < sidebarSize; i++) {
            SidebarItem item = sidebarItems.get(i);
            // String.valueOf turns a null title into the text "null", so toLowerCase never sees
            // null.
            String lc = String.valueOf(item.title).toLowerCase();
            if (lc.startsWith(prefix)) {
                // Inserting at start and then advancing it keeps prefix matches in cache order
                // ahead of contains-only matches, which are appended at the end. With prefix "ca"
                // and cached titles "Music cast", "Camera", "Calendar", the list becomes Camera,
                // Calendar, Music cast.
                results.add(start, item);
                start++;
                item.emphasisStart = 0;
                item.emphasisEnd = prefix.length();
                count++;
            } else if (lc.contains(prefix)) {
                results.add(item);
                count++;
                // indexOf finds the first occurrence, so only that one is emphasised.
                item.emphasisStart = lc.indexOf(prefix);
                item.emphasisEnd = item.emphasisStart + prefix.length();
            }
        }

        // The header is inserted last at headerIndex, which puts it ahead of all of this
        // provider's matches, and a provider with no matches gets no header. Its title comes from
        // the dataset that owns a section with this URI's search id.
        if (count > 0) {
            // matches were added, insert a section header before them
            SidebarItem headerItem = new SidebarItem();
            headerItem.itemType = SidebarItem.VIEW_TYPE_INLINE_HEADER;
            PluginScanner.Dataset d = findDatasetForUri(appsiConfiguration, uri);
            headerItem.title = d.getTitle();
            results.add(headerIndex, headerItem);

        }
    }

    /**
     * Takes a search id from the URI through DependencyMonitor.getFirstSegment. It returns the
     * first dataset, in configuration order, that has a section with that search id, or null when
     * none does.
     */
    PluginScanner.Dataset findDatasetForUri(PluginScanner.AppsiConfiguration configuration, Uri uri) {
        String searchId = DependencyMonitor.getFirstSegment(uri);
        List<PluginScanner.Dataset> datasets = configuration.getDatasets();
        int size = datasets.size();
        for (int i = 0; i < size; i++) {
            PluginScanner.Dataset dataset = datasets.get(i);
            for (PluginScanner.Section s : dataset.getSections()) {
                if (searchId.equals(s.getSearchId())) {
                    return dataset;
                }
            }
        }
        return null;
    }

    /**
     * cleared is true only for an empty or null query. A real search with no hits has cleared
     * false and count 0, which keeps the adapter in search mode.
     */
    static class SidebarFilterResults extends FilterResults {
        public boolean cleared;
        final SidebarFilter filter;

        SidebarFilterResults(SidebarFilter filter) {
            this.filter = filter;
        }
    }

    /**
     * Runs on the UI thread, as the Filter contract requires, and ignores results of other
     * FilterResults types. A cleared result sets filteredItems to null, which makes the adapter
     * fall back to its visible items. Otherwise the adapter's existing list is emptied and
     * refilled, or it is created on the first search.
     */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults result) {
        if (result instanceof SidebarFilterResults) {
            SidebarFilterResults results = (SidebarFilterResults) result;
            if (results.cleared) {
                adapter.filteredItems = null;
                adapter.notifyDataSetChanged();
                return;
            }
            if (adapter.filteredItems == null) {
                adapter.filteredItems = new ArrayList<SidebarItem>();
            } else {
                adapter.filteredItems.clear();
            }
            // Copying into the adapter's own list means the list built by a run never becomes the
            // adapter's backing list.
            adapter.filteredItems.addAll((List<SidebarItem>) results.values);
            adapter.notifyDataSetChanged();
        }
    }

}
