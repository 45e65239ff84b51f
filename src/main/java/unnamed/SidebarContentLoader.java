/*
 * Loads the rows of a plugin's sidebar section or search result on a BackgroundTask and publishes
 * them. load() rejects a uri that any loader is already fetching, records it in the shared static
 * loadingUris set and starts the task; loadInBackground then chooses section or search loading
 * from the kind of uri. Both paths query the plugin's content provider and turn cursor rows into
 * SidebarItem objects through the static parse methods. deliverResult caches the list in
 * UriItemsCache, tells the SectionLoadListener, then clears the loading mark and informs each live
 * UriLoadListener.
 */
package unnamed;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.valvoria.appsi.plugins.PluginScanner;
import com.valvoria.appsi.plugins.PluginScanner.AppsiConfiguration;
import com.valvoria.appsi.plugins.PluginScanner.Dataset;
import com.valvoria.appsi.plugins.PluginScanner.Section;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SidebarContentLoader extends BackgroundTask<Void, Void, List<SidebarItem>> implements Loadable {

    /**
     * Holds uris between load() and deliverResult. It is shared by all loaders, which is what
     * makes a second load of the same uri fail.
     */
    private static final Set<Uri> loadingUris = new HashSet<>();
    /**
     * Held through WeakReference, so registering does not keep a listener alive; cleared entries
     * are skipped during notification.
     */
    private static final List<WeakReference<UriLoadListener>> listeners = new ArrayList<>();
    /**
     * Called from deliverResult with this loader's index when it is not null.
     */
    SectionLoadListener listener;
    Uri uri;
    final Context context;
    int index;
    int position = -1;
    /**
     * Auxiliary images keyed by the cursor's auxiliary_image_id; resolveConfiguration replaces
     * this with the configuration's icons.
     */
    SparseArray<Bitmap> sectionBitmaps;
    /**
     * Supplied by the section constructor, or filled in lazily by resolveConfiguration.
     */
    Dataset dataset;
    Section section;
    ContentResolver resolver;

    public static boolean isLoading(Uri uri) {
        return loadingUris.contains(uri);
    }

    /**
     * The uri is removed first, so a listener that calls isLoading from onLoadFinished already
     * sees it as idle.
     */
    static void notifyLoadFinished(Uri uri) {
        // first remove the uri
        loadingUris.remove(uri);

        // then notify the listeners
        for (int i = 0, listenersSize = listeners.size(); i < listenersSize; i++) {
            UriLoadListener l = listeners.get(i).get();
            if (l != null) {
                l.onLoadFinished(uri);
            }
        }
    }

    static void notifyLoadStarted(Uri uri) {
        // first add the uri
        loadingUris.add(uri);

        // then notify the listeners
        for (int i = 0, listenersSize = listeners.size(); i < listenersSize; i++) {
            UriLoadListener l = listeners.get(i).get();
            if (l != null) {
                l.onLoadStarted(uri);
            }
        }
    }

    /**
     * Adding the same listener twice creates two entries and two callbacks per event.
     */
    public static void addListener(UriLoadListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Drops every entry of the listener, so it is notified no more.
     */
    public static void removeListener(UriLoadListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            // Walks backwards so that removing an entry does not shift the entries still to be
            // checked.
            if (listeners.get(i).get() == listener) {
                listeners.remove(i);
            }
        }
    }

    /**
     * Built from a bare uri: section and dataset stay null until loadSectionData resolves them
     * from the uri. The application context is stored instead of the one passed in.
     */
    SidebarContentLoader(Uri uri, Context context) {
        this.uri = uri;
        this.context = context.getApplicationContext();
        resolver = this.context.getContentResolver();
    }

    /**
     * index is only handed back through onSectionLoaded; the uri is taken from the section.
     */
    SidebarContentLoader(int index, Section section, Dataset dataset, final Context context, SparseArray<Bitmap> sectionBitmaps) {
        uri = section.getUri();
        this.section = section;
        this.context = context.getApplicationContext();
        resolver = this.context.getContentResolver();

        this.dataset = dataset;
        this.sectionBitmaps = sectionBitmaps;
        this.index = index;
    }

    protected void markLoading() {
        notifyLoadStarted(uri);
    }

    @Override
    public void load() throws LoaderException {
        // Marking happens before execute, so a second load of the same uri is refused even before
        // the background work begins.
        if (!canLoad()) {
            throw new LoaderException("Section already loading: " + uri);
        }
        markLoading();
        execute();
    }

    /**
     * True while no loader has this uri marked; this check and markLoading are separate steps.
     */
    public boolean canLoad() {
        return !loadingUris.contains(uri);
    }

    /**
     * Finds the dataset whose own uri has the same getFirstSegmentInt value as this uri. It then
     * takes that dataset's section at index getSecondSegmentInt. Returns false when no
     * configuration exists for the authority, no dataset matches or the index is past the end.
     * This also replaces sectionBitmaps with the configuration's icons.
     */
    boolean resolveConfiguration() {
        // Example: a uri whose first segment is 3 and second segment is 1 takes the dataset whose
        // own uri starts with segment 3 and uses its section 1.
        boolean result = true;
        String authority = DependencyMonitor.getAuthority(uri);
        PluginScanner scanner = PluginScanner.getInstance();
        AppsiConfiguration configuration = scanner.findConfiguration(authority, context);
        if (configuration == null) {
            result = false;
        } else {
            this.sectionBitmaps = configuration.getIcons();
            int datasetId = DependencyMonitor.getFirstSegmentInt(uri);
            int sectionIndex = DependencyMonitor.getSecondSegmentInt(uri);
            List<Dataset> datasets = configuration.getDatasets();
            // The loop does not stop on a match, so when several datasets share the id the last
            // one wins, unless one of them has too few sections, which ends the search with false.
            for (int i = 0, datasetsSize = datasets.size(); i < datasetsSize; i++) {
                Dataset candidate = datasets.get(i);
                int candidateId = DependencyMonitor.getFirstSegmentInt(candidate.getUri());
                if (candidateId == datasetId) {
                    dataset = candidate;
                    if (dataset.getSections().size() <= sectionIndex) {
                        result = false;
                        break;
                    } else {
                        section = dataset.getSections().get(sectionIndex);
                    }
                }
            }
        }
        // section is only set on a match, so this also gives false when no dataset id matched and
        // no section was given earlier.
        return result && section != null;
    }

    /**
     * Loads the data. The data can either be a section or a dataset configuration.
     *
     * @param params the parameters
     * @return the loaded items, or null
     */
    @Override
    protected List<SidebarItem> loadInBackground(Void... params) {
        List<SidebarItem> items = null;
        // Section uris are tested first; live folder uris and any other kind of uri give null.
        if (DependencyMonitor.isSectionUri(uri)) {
            // just get the section data
            items = loadSectionData();
        } else if (DependencyMonitor.isSearchUri(uri)) {
            // get the configuration data
            items = loadConfigurationData();
        } else if (DependencyMonitor.isLiveFolderUri(uri)) {
            // live folders are not loaded
        }
        return items;

    }

    /**
     * params is unused; the uri's first segment names the search provider whose search uri is
     * queried.
     */
    protected List<SidebarItem> loadConfigurationData(Void... params) {
        String authority = DependencyMonitor.getAuthority(uri);
        String searchId = DependencyMonitor.getFirstSegment(uri);
        PluginScanner pluginScanner = PluginScanner.getInstance();
        AppsiConfiguration configuration = pluginScanner.findConfiguration(authority, context);
        List<SidebarItem> items = null;
        if (configuration == null) {
            return null;
        }

        Uri dataUri = configuration.getSearchProvider(searchId).getSearchUri();
        // Null when no provider answers for dataUri; null is then returned and there is no client
        // to release.
        ContentProviderClient client = resolver.acquireContentProviderClient(dataUri);
        if (client == null) {
            return null;
        }
        try {
            // The list exists before the query, so an exception caught below returns the rows
            // parsed up to that point, possibly none, rather than null.
            items = new ArrayList<>();
            Cursor c;
            if ((c = client.query(dataUri, null, null, null, null)) == null) {
                return null;
            }
            try {
                return parseConfigurationItems(c, items, configuration, sectionBitmaps, uri);
            } finally {
                c.close();
            }
        } catch (SecurityException | RemoteException e) {
            ErrorReporter.report(context, e);
            Log.w("Sidebar", "error loading content data for url: " + dataUri + " skipping");
        } catch (Exception e) {
            ErrorReporter.report(context, e);
            Log.w("Sidebar", "Unknow error getting the data. Probably the plugin crashed: " + dataUri + " skipping", e);
        } finally {
            // Runs on every path, including the early returns.
            client.release();
        }
        return items;
    }

    /**
     * Loads the dataaset for a section configuration.
     *
     * @param params the params are not used
     * @return the loaded items, or null
     */
    protected List<SidebarItem> loadSectionData(Void... params) {
        // check if this uri exists in a section..
        if (section == null || dataset == null) {
            // A loader built from a bare uri finds its section here on first use; if that fails,
            // the result is null.
            if (!resolveConfiguration()) {
                return null;
            }
        }
        Section currentSection = section;
        ArrayList<SidebarItem> items = new ArrayList<>();
        // The section key is the provider uri; fillAmount carries FILL_AMOUNT, 16, as a query
        // parameter.
        Uri.Builder builder = Uri.parse(currentSection.getKey()).buildUpon();
        builder.appendQueryParameter("fillAmount", String.valueOf(SidebarContentLoader.FILL_AMOUNT));
        Uri dataUri = builder.build();
        // Same client handling as loadConfigurationData: a null client or cursor gives null, and a
        // caught exception returns the partly filled list.
        ContentProviderClient client = resolver.acquireContentProviderClient(dataUri);
        if (client == null) {
            return null;
        }
        try {
            Cursor c;
            if ((c = client.query(dataUri, null, null, null, null)) == null) {
                return null;
            }
            try {
                return parseSectionItems(c, items, dataset, section, sectionBitmaps);
            } finally {
                c.close();
            }
        } catch (SecurityException | RemoteException e) {
            ErrorReporter.report(context, e);
            Log.w("Sidebar", "error loading content data for url: " + currentSection.getKey() + " skipping");
        } catch (Exception e) {
            ErrorReporter.report(context, e);
            Log.w("Sidebar", "Unknow error getting the data. Probably the plugin crashed: " + currentSection.getKey() + " skipping", e);
        } finally {
            client.release();
        }
        return items;
    }

    /**
     * The section is chosen by comparing its search id with the uri's first segment. Null is
     * returned only when no dataset has any section.
     */
    public static List<SidebarItem> parseConfigurationItems(Cursor c, List<SidebarItem> items, AppsiConfiguration configuration, SparseArray<Bitmap> sectionBitmaps, Uri uri) {
        String searchId = DependencyMonitor.getFirstSegment(uri);
        List<Dataset> datasets = configuration.getDatasets();
        Dataset currentDataset = null;
        Section currentSection = null;
        // currentDataset and currentSection follow the walk, so with no match they end as the last
        // dataset and the last section seen, and the rows take that section's settings.
        for (int i = 0, datasetsSize = datasets.size(); i < datasetsSize; i++) {
            Dataset dataset = datasets.get(i);
            currentDataset = dataset;
            boolean found = false;
            List<Section> sections = dataset.getSections();
            for (int j = 0, sectionsSize = sections.size(); j < sectionsSize; j++) {
                Section section = sections.get(j);
                currentSection = section;
                if (searchId.equals(section.getSearchId())) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }

        if (currentSection == null) {
            return null;
        }
        // getColumnIndex gives -1 for a missing column; optional columns are checked against -1,
        // while _id, title and _internalId are read directly.
        int indexId = c.getColumnIndex("_id");
        int indexTitle = c.getColumnIndex("title");
        int indexDescription = c.getColumnIndex("description");
        int indexAuxiliaryImageId = c.getColumnIndex("auxiliary_image_id");
        int indexInternalId = c.getColumnIndex("_internalId");
        int indexHideInSidebar = c.getColumnIndex("hide_in_sidebar");
        int indexActionMask = c.getColumnIndex("ACTION_MASK");
        int indexExtraData = c.getColumnIndex("EXTRA_DATA");
        int indexExtraData1 = c.getColumnIndex("EXTRA_DATA_1");
        int indexExtraData2 = c.getColumnIndex("EXTRA_DATA_2");
        int indexExtraData3 = c.getColumnIndex("EXTRA_DATA_3");
        int indexExtraData4 = c.getColumnIndex("EXTRA_DATA_4");
        int indexExtraData5 = c.getColumnIndex("EXTRA_DATA_5");
        int indexSectionLetter = c.getColumnIndex("SECTION_LETTER");
        int indexEffectColor = c.getColumnIndex("effect_color");

        UriItemsCache uriKeyCache = UriItemsCache.getInstance();
        while (c.moveToNext()) {
            // An interrupted thread drops everything parsed so far and returns null.
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            SidebarItem dataHolder = new SidebarItem();
            if (indexExtraData != -1) {
                String value = c.getString(indexExtraData);
                dataHolder.extraData = uriKeyCache.canonicalKey(value);
            }
            if (indexExtraData1 != -1) {
                String value = c.getString(indexExtraData1);
                dataHolder.extraData1 = uriKeyCache.canonicalKey(value);
            }
            if (indexExtraData2 != -1) {
                String value = c.getString(indexExtraData2);
                dataHolder.extraData2 = uriKeyCache.canonicalKey(value);
            }
            if (indexExtraData3 != -1) {
                String value = c.getString(indexExtraData3);
                dataHolder.extraData3 = uriKeyCache.canonicalKey(value);
            }
            if (indexExtraData4 != -1) {
                String value = c.getString(indexExtraData4);
                dataHolder.extraData4 = uriKeyCache.canonicalKey(value);
            }
            if (indexExtraData5 != -1) {
                String value = c.getString(indexExtraData5);
                dataHolder.extraData5 = uriKeyCache.canonicalKey(value);
            }
            if (indexSectionLetter != -1) {
                String value = c.getString(indexSectionLetter);
                dataHolder.sectionLetter = uriKeyCache.canonicalKey(value);
            }

            // Only the column's presence sets hasEffectColor; when the column is absent, the color
            // is 0.
            if (indexEffectColor != -1) {
                dataHolder.hasEffectColor = true;
                dataHolder.effectColor = c.getInt(indexEffectColor);
            } else {
                dataHolder.hasEffectColor = false;
                dataHolder.effectColor = 0;
            }

            if (indexHideInSidebar != -1) {
                int hideFromSidebar = c.getInt(indexHideInSidebar);
                // Only the value 1 hides a row; any other value leaves hidden false.
                dataHolder.hidden = hideFromSidebar == 1;
            }
            if (indexActionMask != -1) {
                dataHolder.actionMask = c.getInt(indexActionMask);
            }
            String title = c.getString(indexTitle);
            title = uriKeyCache.canonicalKey(title);
            dataHolder.title = title;

            String description;
            if (indexDescription == -1) {
                description = null;
            } else {
                description = c.getString(indexDescription);
            }
            // description is null when the column is absent; it still passes through canonicalKey.
            description = uriKeyCache.canonicalKey(description);
            dataHolder.setDescription(description);
            String externalId = c.getString(indexInternalId);
            externalId = uriKeyCache.canonicalKey(externalId);
            dataHolder.externalId = externalId;
            if (currentSection.isHidden()) {
                // in a hidden section the item matching the summary is skipped
                if (dataHolder.externalId != null && dataHolder.externalId.equals(currentSection.getSummary())) {
                    continue;
                }
            }

            // Section-wide values: every row from one call gets the same icon prefix, url,
            // component, enabled flag, default icon and pinned flag.
            dataHolder.id = c.getLong(indexId);
            dataHolder.iconUriPrefix = uriKeyCache.canonicalKey(currentSection.getIconUriPrefix());
            dataHolder.url = uriKeyCache.canonicalKey(currentSection.getKey());
            dataHolder.component = currentDataset.getComponent();
            dataHolder.enabled = currentSection.isEnabled();
            // Search rows are always selectable, unlike section rows, which follow isDefault.
            dataHolder.selectable = true;
            dataHolder.defaultIcon = currentSection.getIcon();
            dataHolder.showInSidebar = currentSection.isPinned();
            int auxiliaryImageId;
            // The image lookup needs both the column and a bitmap table; an id of -1 means no
            // image, and an unknown id leaves the image null.
            if (indexAuxiliaryImageId != -1 && sectionBitmaps != null) {
                auxiliaryImageId = c.getInt(indexAuxiliaryImageId);
                if (auxiliaryImageId != -1) {
                    dataHolder.auxiliaryImage = sectionBitmaps.get(auxiliaryImageId, null);
                }
            }

            // The type follows the canonicalized description: null makes a SIMPLE row, any other
            // value an EXTERNAL one.
            if (description == null) {
                dataHolder.itemType = SidebarItem.ITEM_TYPE_SIMPLE;
            } else {
                dataHolder.itemType = SidebarItem.ITEM_TYPE_EXTERNAL;
            }
            items.add(dataHolder);
        }
        return items;
    }

    /**
     * Builds the rows for one section. A header item comes before the first data row, except where
     * a hidden section's summary row itself becomes the header, and an empty cursor yields a
     * single section row.
     */
    public static List<SidebarItem> parseSectionItems(Cursor c, List<SidebarItem> items, Dataset currentDataset, Section currentSection, SparseArray<Bitmap> sectionBitmaps) {
        boolean isHiddenSection = currentSection.isHidden();

        int indexId = c.getColumnIndex("_id");
        int indexTitle = c.getColumnIndex("title");
        int indexDescription = c.getColumnIndex("description");
        int indexAuxiliaryImageId = c.getColumnIndex("auxiliary_image_id");
        int indexInternalId = c.getColumnIndex("_internalId");
        int indexHideInSidebar = c.getColumnIndex("hide_in_sidebar");
        int indexActionMask = c.getColumnIndex("ACTION_MASK");
        int indexExtraData = c.getColumnIndex("EXTRA_DATA");
        int indexExtraData1 = c.getColumnIndex("EXTRA_DATA_1");
        int indexExtraData2 = c.getColumnIndex("EXTRA_DATA_2");
        int indexExtraData3 = c.getColumnIndex("EXTRA_DATA_3");
        int indexExtraData4 = c.getColumnIndex("EXTRA_DATA_4");
        int indexExtraData5 = c.getColumnIndex("EXTRA_DATA_5");
        int indexSectionLetter = c.getColumnIndex("SECTION_LETTER");
        int indexEffectColor = c.getColumnIndex("effect_color");

        // With no rows, one item titled with the section description and pointing at the section
        // uri stands for the whole section. The extra item below only carries the subtitle for the
        // favorites test and is not added.
        if (c.getCount() == 0) {
            String title = currentSection.getDescription();
            SidebarItem dataHolder = new SidebarItem();
            dataHolder.title = title;
            dataHolder.contentUri = currentSection.getUri();
            SidebarItem section = new SidebarItem();
            section.sectionId = currentSection.getSubtitle();
            if ("favorites".equals(section.sectionId)) {
                dataHolder.itemType = SidebarItem.ITEM_TYPE_FAVORITES;
            } else {
                dataHolder.itemType = SidebarItem.ITEM_TYPE_SECTION;
            }
            items.add(dataHolder);
        }
        // first stays true until a row has been added, so only the first row can bring a header
        // with it.
        boolean first = true;
        UriItemsCache uriKeyCache = UriItemsCache.getInstance();
        while (c.moveToNext()) {
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            SidebarItem dataHolder = new SidebarItem();
            if (indexExtraData != -1) {
                String value = c.getString(indexExtraData);
                dataHolder.extraData = uriKeyCache.canonicalKey(value);
            }

            if (indexExtraData1 != -1) {
                String value = c.getString(indexExtraData1);
                dataHolder.extraData1 = uriKeyCache.canonicalKey(value);
            }
            if (indexExtraData2 != -1) {
                String value = c.getString(indexExtraData2);
                dataHolder.extraData2 = uriKeyCache.canonicalKey(value);
            }
            if (indexExtraData3 != -1) {
                String value = c.getString(indexExtraData3);
                dataHolder.extraData3 = uriKeyCache.canonicalKey(value);
            }
            if (indexExtraData4 != -1) {
                String value = c.getString(indexExtraData4);
                dataHolder.extraData4 = uriKeyCache.canonicalKey(value);
            }
            if (indexExtraData5 != -1) {
                String value = c.getString(indexExtraData5);
                dataHolder.extraData5 = uriKeyCache.canonicalKey(value);
            }
            if (indexSectionLetter != -1) {
                String value = c.getString(indexSectionLetter);
                dataHolder.sectionLetter = uriKeyCache.canonicalKey(value);
            }
            if (indexEffectColor != -1) {
                dataHolder.hasEffectColor = true;
                dataHolder.effectColor = c.getInt(indexEffectColor);
            } else {
                dataHolder.hasEffectColor = false;
                dataHolder.effectColor = 0;
            }
            if (indexHideInSidebar != -1) {
                int hideFromSidebar = c.getInt(indexHideInSidebar);
                dataHolder.hidden = hideFromSidebar == 1;
            }
            if (indexActionMask != -1) {
                dataHolder.actionMask = c.getInt(indexActionMask);
            }
            String title = c.getString(indexTitle);
            title = uriKeyCache.canonicalKey(title);
            dataHolder.title = title;
            String description = c.getString(indexDescription);
            description = uriKeyCache.canonicalKey(description);
            dataHolder.setDescription(description);
            String externalId = c.getString(indexInternalId);
            externalId = uriKeyCache.canonicalKey(externalId);
            dataHolder.externalId = externalId;
            dataHolder.id = c.getLong(indexId);
            dataHolder.sectionKey = uriKeyCache.canonicalKey(currentSection.getSearchId());
            dataHolder.iconUriPrefix = uriKeyCache.canonicalKey(currentSection.getIconUriPrefix());
            dataHolder.url = uriKeyCache.canonicalKey(currentSection.getKey());
            dataHolder.component = currentDataset.getComponent();
            dataHolder.enabled = currentSection.isEnabled();
            // Here selectability follows the section's isDefault flag.
            dataHolder.selectable = currentSection.isDefault();
            dataHolder.defaultIcon = currentSection.getIcon();
            dataHolder.showInSidebar = currentSection.isPinned();
            if (indexAuxiliaryImageId != -1) {
                int auxiliaryImageId = c.getInt(indexAuxiliaryImageId);
                if (auxiliaryImageId != -1) {
                    dataHolder.auxiliaryImage = sectionBitmaps.get(auxiliaryImageId, null);
                }
            }

            // Example for a hidden section whose summary is s: rows s, a, b give s as the section
            // row followed by a and b. Rows a, s give a new header, then a, then s as a section
            // row.
            if (isHiddenSection) {
                // in a hidden section the item matching the summary becomes the section row
                if (dataHolder.externalId != null && dataHolder.externalId.equals(currentSection.getSummary())) {
                    // The summary row becomes the header itself and cannot be selected.
                    dataHolder.itemType = SidebarItem.ITEM_TYPE_SECTION;
                    dataHolder.selectable = false;
                } else {
                    if (first) {
                        SidebarItem section = new SidebarItem();
                        section.title = currentSection.getDescription();
                        section.contentUri = currentSection.getUri();
                        // sectionId is set on the data row, while the type goes on the new header;
                        // a subtitle of "favorites" makes the header a FAVORITES row.
                        dataHolder.sectionId = currentSection.getSubtitle();
                        if ("favorites".equals(dataHolder.sectionId)) {
                            section.itemType = SidebarItem.ITEM_TYPE_FAVORITES;
                        } else {
                            section.itemType = SidebarItem.ITEM_TYPE_SECTION;
                        }
                        items.add(section);
                    }
                    if (description == null) {
                        dataHolder.itemType = SidebarItem.ITEM_TYPE_SIMPLE;
                    } else {
                        dataHolder.itemType = SidebarItem.ITEM_TYPE_EXTERNAL;
                    }
                }

            } else {
                // A section that is not hidden always gets a separate header before its first row.
                if (first) {
                    SidebarItem section = new SidebarItem();
                    section.title = currentSection.getDescription();
                    section.contentUri = currentSection.getUri();
                    dataHolder.sectionId = currentSection.getSubtitle();
                    if ("favorites".equals(dataHolder.sectionId)) {
                        section.itemType = SidebarItem.ITEM_TYPE_FAVORITES;
                    } else {
                        section.itemType = SidebarItem.ITEM_TYPE_SECTION;
                    }
                    items.add(section);
                }
                if (description == null) {
                    dataHolder.itemType = SidebarItem.ITEM_TYPE_SIMPLE;
                } else {
                    dataHolder.itemType = SidebarItem.ITEM_TYPE_EXTERNAL;
                }
            }
            items.add(dataHolder);
            // Cleared after any row, including a summary row turned header, so no later header is
            // added.
            first = false;
        }
        return items;
    }

    @Override
    protected void deliverResult(List<SidebarItem> result) {
        // Order matters: the items reach UriItemsCache first, then the section listener, and only
        // then is the loading mark cleared, so onLoadFinished comes after both. A null result is
        // passed along in the same way.
        UriItemsCache.getInstance().putItems(uri, result);
        if (listener != null) {
            listener.onSectionLoaded(index, uri, result);
        }
        notifyLoadFinished(uri);
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Sent as the fillAmount query parameter in loadSectionData.
     */
    private static final int FILL_AMOUNT = 16;
}
