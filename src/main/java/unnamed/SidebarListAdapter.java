/*
 * Supplies the rows of the sidebar list: the visible items of every section or, while a search is
 * active, the matches published by SidebarFilter. Callers set the number of sections with
 * setSectionCounts, then hand each section's items to setSectionItems, which drops hidden items
 * and rebuilds the flat visibleItems list in section order. A non-null filteredItems is what marks
 * search mode, and getCount, getItemAt and getView then read from it instead of visibleItems.
 * Every notifyDataSetChanged also rebuilds the per-row section index used for fast scrolling, and
 * preference changes for spacing, colour and image scaling trigger a redraw.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valvoria.appsi.FavoritesSectionView;
import com.valvoria.appsi.LauncherApplication;
import com.valvoria.appsi.R;
import com.valvoria.appsi.plugins.PluginScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SidebarListAdapter extends BaseAdapter implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        Filterable, SectionIndexer {

    /**
     * Only sections with an index below this are copied into visibleItems.
     */
    private int sectionCount;
    /**
     * The colour name used for header styling. It is read from preferences at construction,
     * defaulting to "blue", and refreshed when that preference changes.
     */
    private String secondaryColor;

    /**
     * The non-hidden items of each section, keyed by the section index.
     */
    SparseArray<List<SidebarItem>> itemsBySection = new SparseArray<List<SidebarItem>>();

    /**
     * All non-hidden items of the first {@link #sectionCount} sections, in section order.
     */
    private final List<SidebarItem> visibleItems = new ArrayList<SidebarItem>();

    /**
     * The index of the section whose last index and hidden count feed the favorites header. It
     * starts at -1 until setSectionCounts sets it.
     */
    private int selectedSection = -1;

    /**
     * The last index within the selected section's non-hidden items, or 0 when that section's list
     * was null. It is passed to FavoritesSectionView.updateSection.
     */
    private int selectedLastIndex = -1;

    /**
     * The number of hidden items that filterHiddenItems removed from the selected section.
     */
    private int selectedHiddenCount = 0;
    /**
     * A reused out-parameter for filterHiddenItems, which resets it to 0 on each call.
     */
    private AtomicInteger hiddenCounter = new AtomicInteger();

    /**
     * one section entry per item in the list
     */
    List<SectionEntry> sectionList = new ArrayList<SectionEntry>();

    /**
     * Adapter-owned copies whose contents setSources replaces, and which getFilter passes to the
     * filter.
     */
    private List<DatasetRecord> datasets;


    private List<PluginScanner.AppsiConfiguration> configurations;

    /**
     * the sections currently shown
     */
    SectionEntry[] sections;

    LayoutInflater inflater;

    private SharedPreferences prefs;

    Context context;

    /**
     * Created lazily by getFilter and kept, so one Filter instance serves every query.
     */
    private SidebarFilter filter;

    private int spacing;

    /**
     * The adapter registers itself for preference changes so that edits to spacing, colour and
     * scaling redraw the list.
     */
    public SidebarListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
        datasets = new ArrayList<DatasetRecord>();
        configurations = new ArrayList<PluginScanner.AppsiConfiguration>();
        this.context = context;
        secondaryColor = prefs.getString("pref_secondary_color", "blue");
    }

    @Override
    public int getCount() {
        // A non-null filteredItems means search mode even when it is empty, so a search with no
        // matches shows zero rows.
        if (filteredItems != null)
            return filteredItems.size();

        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * The position indexes whichever list getCount was sized by, so both must see the same
     * filteredItems state.
     */
    public SidebarItem getItemAt(int position) {
        if (filteredItems == null)
            return visibleItems.get(position);

        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean searchActive = filteredItems != null;
        View view = getItemView(position, convertView, parent);

        int viewType = getItemViewType(position);
        boolean isSection = viewType == SidebarItem.VIEW_TYPE_INLINE_HEADER
                || viewType == SidebarItem.VIEW_TYPE_FAVORITES_HEADER;

        // The last row has no following row to inspect.
        boolean isLastRow = position == getCount() - 1;
        if (isLastRow) {
            viewType = 0;
        } else {
            viewType = getItemViewType(position + 1);
        }

        boolean nextIsSection = viewType == SidebarItem.VIEW_TYPE_INLINE_HEADER
                || viewType == SidebarItem.VIEW_TYPE_FAVORITES_HEADER;

        // Headers, the row just before a header and the last row get no divider, so dividers
        // appear only between two item rows.
        if (isSection || nextIsSection || isLastRow) {
            if (view instanceof ListItemCallback) {
                ((ListItemCallback)view).setShowDivider(false);
            }
        } else {
            if (view instanceof ListItemCallback) {
                ((ListItemCallback) view).setShowDivider(true);
            }
        }

        if (view instanceof ListItemCallback) {
            ((ListItemCallback) view).setSearchActive(searchActive);
        }

        // Padding is recomputed per row from the current preferences, so a spacing change needs
        // only a redraw.
        int itemSpacing = getItemSpacing(parent.getContext(), prefs);

        view.setPadding(0, itemSpacing, 0, itemSpacing);

        view.setTag(getItemAt(position));
        view.refreshDrawableState();
        return view;

    }

    /**
     * Converts the spacing preference to pixels by scaling dp values by display density: small is
     * 4, medium 8, large 12 and none 0. Unknown values hit the default label, which falls into the
     * medium case, so with density 2.0 an unknown value gives 16 pixels.
     */
    public static int getItemSpacing(Context context, SharedPreferences prefs) {
        float density = LauncherApplication.getDisplayDensity(context);
        String gap = prefs.getString("pref_list_item_spacing", "medium");

        int spacing;

        switch (gap) {
            case "small":
                spacing = (int) (4 * density);
                break;
            case "large":
                spacing = (int) (12 * density);
                break;
            default:
            case "medium":
                spacing = (int) (8 * density);
                break;
            case "none":
                spacing = 0;
                break;
        }
        return spacing;
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("pref_list_item_spacing".equals(key)) {
            notifyDataSetChanged();
        } else if ("pref_secondary_color".equals(key)) {
            secondaryColor = prefs.getString(key, "blue");
            notifyDataSetChanged();
        } else if ("pref_list_image_scaling".equals(key)) {
            notifyDataSetChanged();
        } else if ("pref_list_image_scaling".equals(key)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Chooses the view builder by item type, and both favorite types use the same layout. An item
     * type outside these cases returns convertView unchanged.
     */
    private View getItemView(int position, View convertView, ViewGroup parent) {
        SidebarItem item = getItemAt(position);
        switch (item.itemType) {
            case SidebarItem.VIEW_TYPE_FAVORITE:
                convertView = getFavoriteView(item, convertView, parent);
                break;
            case SidebarItem.VIEW_TYPE_INLINE_HEADER:
                convertView = getHeaderView(item, convertView, parent);
                break;
            case SidebarItem.VIEW_TYPE_FAVORITES_HEADER:
                convertView = getFavoritesView(item, convertView, parent);
                break;
            case SidebarItem.VIEW_TYPE_COMPACT_FAVORITE:
                convertView = getCompactFavoriteView(item, convertView, parent);
        }
        return convertView;
    }

    private View getHeaderView(SidebarItem item, View convertView, ViewGroup parent) {
        return getSectionView(item.title, convertView, parent);
    }

    private View getFavoritesView(SidebarItem item, View convertView, ViewGroup parent) {
        return getFavoritesSectionView(item.title, convertView, parent, item.contentUri);
    }

    /**
     * The recycled view is cast to TextView. ListView only hands back views of the same view type,
     * so this holds as long as headers keep their own type.
     */
    private View getSectionView(String title, View convertView, ViewGroup parent) {
        View sectionView = convertView;
        if (sectionView == null) {
            sectionView = inflater.inflate(R.layout.sidebar_section, parent, false);
        }
        ((TextView)sectionView).setText(title);

        applyHeaderStyle((TextView) sectionView, secondaryColor);
        return sectionView;
    }

    /**
     * The header shows the selected section's last index and hidden count computed in
     * setSectionItems, and is restyled for the current theme on each bind.
     */
    private View getFavoritesSectionView(String title, View convertView, ViewGroup parent,
                                         Uri contentUri) {
        View sectionView = convertView;
        if (sectionView == null) {
            sectionView = inflater.inflate(R.layout.sidebar_favorites_section, parent, false);
        }


        ((FavoritesSectionView)sectionView).updateSection(selectedLastIndex, selectedHiddenCount,
                title);

        boolean lightTheme = ThemeUtils.isLightTheme(prefs);
        ((FavoritesSectionView)sectionView).setUseLightTheme(lightTheme);


        applyHeaderStyle(((FavoritesSectionView) sectionView).getHeaderTextView(), secondaryColor);
        return sectionView;
    }

    private View getFavoriteView(SidebarItem item, View convertView, ViewGroup parent) {
        View favoriteView = convertView;
        if (favoriteView == null) {
            favoriteView = inflater.inflate(R.layout.sidebar_list_favorite, parent, false);
        }

        ListItemCallback itemCallback = (ListItemCallback) favoriteView;
        itemCallback.updateItem(item, parent.getWidth());
        return favoriteView;
    }

    /**
     * Same as getFavoriteView, and getItemViewType reports compact favorites as favorites, so the
     * two share recycled views of this layout.
     */
    private View getCompactFavoriteView(SidebarItem item, View convertView, ViewGroup parent) {
        View favoriteView = convertView;
        if (favoriteView == null) {
            favoriteView = inflater.inflate(R.layout.sidebar_list_favorite, parent, false);
        }

        ListItemCallback itemCallback = (ListItemCallback) favoriteView;
        itemCallback.updateItem(item, parent.getWidth());
        return favoriteView;
    }

    @Override
    public boolean isEnabled(int position) {
        int viewType = getItemViewType(position);

        return viewType != SidebarItem.VIEW_TYPE_INLINE_HEADER &&
                viewType != SidebarItem.VIEW_TYPE_FAVORITES_HEADER;
    }

    @Override
    public int getItemViewType(int position) {
        SidebarItem item = getItemAt(position);
        return item.itemType == SidebarItem.VIEW_TYPE_COMPACT_FAVORITE
                ? SidebarItem.VIEW_TYPE_FAVORITE
                : item.itemType;
    }


    @Override
    public int getViewTypeCount() {
        return SidebarItem.VIEW_TYPE_FAVORITES_HEADER + 1;
    }



    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SidebarFilter(this);
        }
        filter.updateSources(datasets, configurations);
        filter.setDataset(dataset);
        return filter;
    }

    /**
     * Drops all section data. filteredItems is emptied but not set to null, so during a search the
     * list shows no rows until the next results are published.
     */
    public void setSectionCounts(int sectionCount, int selectedSection) {
        this.sectionCount = sectionCount;
        this.selectedSection = selectedSection;
        itemsBySection.clear();
        visibleItems.clear();
        if (filteredItems != null) {
            filteredItems.clear();
        }
        notifyDataSetChanged();
    }

    PluginScanner.Dataset dataset;

    /**
     * Copies the contents of the lists, so later changes to the caller's lists are not seen here.
     */
    public void setSources(List<DatasetRecord> datasets, PluginScanner.Dataset dataset,
                           List<PluginScanner.AppsiConfiguration> configurations) {

        this.datasets.clear();
        this.datasets.addAll(datasets);
        this.dataset = dataset;
        this.configurations.clear();
        this.configurations.addAll(configurations);
    }

    public void setItems(List<DatasetRecord> datasets, PluginScanner.Dataset dataset,
                         List<PluginScanner.AppsiConfiguration> configurations) {
        setSources(datasets, dataset, configurations);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Returns null for null and the same list for an empty one. Otherwise it returns a new list of
     * the non-hidden items and puts the number of hidden ones in outHiddenCount. For example, five
     * items with two hidden give a three-item list and a count of 2.
     */
    public static List<SidebarItem> filterHiddenItems(List<SidebarItem> sidebarItems,
                                                      AtomicInteger outHiddenCount) {
        outHiddenCount.set(0);
        if (sidebarItems == null)
            return null;

        if (sidebarItems.isEmpty())
            return sidebarItems;

        List<SidebarItem> result = new ArrayList<SidebarItem>();
        int size = sidebarItems.size();



        for (int i = 0; i < size; i++) {
            SidebarItem item = sidebarItems.get(i);

            if (item.hidden) {
                outHiddenCount.incrementAndGet();
            } else {
                result.add(item);
            }
        }
        return result;

    }

    /**
     * Same shape as filterHiddenItems, but it drops items for which isSectionItem is true and
     * counts nothing.
     */
    public static List<SidebarItem> filterOutSectionItems(List<SidebarItem> sidebarItems) {
        if (sidebarItems == null)
            return null;

        if (sidebarItems.isEmpty())
            return sidebarItems;

        List<SidebarItem> result = new ArrayList<SidebarItem>();
        int size = sidebarItems.size();



        for (int i = 0; i < size; i++) {
            SidebarItem item = sidebarItems.get(i);

            if (item.isSectionItem()) {

            } else {
                result.add(item);
            }
        }
        return result;

    }

    /**
     * Stores the section's non-hidden items. For the selected section it also records the last
     * index and hidden count that the favorites header displays, so four visible items give 3. The
     * whole visibleItems list is then rebuilt, so each call walks every stored section.
     */
    public void setSectionItems(int section, List<SidebarItem> items) {
        items = filterHiddenItems(items, hiddenCounter);

        itemsBySection.put(section, items);

        if (section == selectedSection) {
            selectedLastIndex = items == null ? 0 : items.size() - 1;
            selectedHiddenCount = hiddenCounter.get();
        }

        rebuildVisibleItems();
        notifyDataSetChanged();
    }

    /**
     * Concatenates sections 0 to sectionCount - 1 in index order. Sections not yet given, or with
     * an index at or above sectionCount, are left out.
     */
    private void rebuildVisibleItems() {
        visibleItems.clear();
        for (int i = 0; i < sectionCount; i++) {
            List<SidebarItem> current = itemsBySection.get(i);
            if (current == null)
                continue;

            int currentSize = current.size();
            for (int j = 0; j < currentSize; j++) {
                SidebarItem item = current.get(j);
                if (!item.hidden) {
                    visibleItems.add(item);
                }
            }
        }
    }


    /**
     * Null outside search mode, and written by SidebarFilter.publishResults.
     */
    List<SidebarItem> filteredItems;

    @Override
    public void notifyDataSetChanged() {
        buildSections();
        super.notifyDataSetChanged();
    }

    /**
     * Creates one SectionEntry per row, not one per distinct title. A row without a section title
     * takes the title of the row before it, so rows titled "A", "", "B" give A, A, B; a first row
     * without one takes "".
     */
    private void buildSections() {
        // getCount follows search mode, so the section index covers the rows actually shown.
        int count = getCount();

        sectionList.clear();

        List<SectionEntry> list = new ArrayList<SectionEntry>();

        SectionEntry previous = null;

        for (int i = 0; i < count; i++) {
            SidebarItem current = getItemAt(i);
            String sectionTitle = getSectionTitle(current);
            if (sectionTitle == null || sectionTitle.length() == 0) {
                sectionTitle = previous == null ? "" : previous.title;
            }

            previous = new SectionEntry();
            previous.title = sectionTitle;
            previous.position = i;
            // index always equals the row position i, since exactly one entry is added per row.
            previous.index = list.size();
            list.add(previous);
            sectionList.add(previous);
        }

        sections = list.toArray(new SectionEntry[list.size()]);
    }

    /**
     * Section items without a letter use up to their first two title characters, so "Music" gives
     * "Mu" and "A" gives "A". Other items use sectionLetter, which may be null, in which case
     * buildSections gives them the previous row's title. Items with no title return null.
     */
    private String getSectionTitle(SidebarItem item) {

        String title = null;

        if (item.title == null || item.title.length() == 0) {
            return null;
        }

        if (item.isSectionItem()) {
            if (item.sectionLetter == null) {
                int length = Math.min(2, item.title.length());
                title = item.title.substring(0, length);
            } else {
                title = item.sectionLetter;
            }
        } else {
            title = item.sectionLetter;
        }

        return title;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        sectionIndex = Math.min(sectionIndex, sections.length - 1);
        return sections[sectionIndex].position;

    }

    @Override
    public int getSectionForPosition(int position) {
        if (sections.length == 0) return 0;

        position = Math.min(position, sections.length - 1);
        return sections[position].index;
    }

    /**
     * Picks a drawable and text colour by colour name and theme, with a light theme getting the
     * dark text shade and the light background. Unknown names return without touching the view.
     * The drawable is placed below the text.
     */
    public void applyHeaderStyle(TextView view, String colorName) {
        boolean lightTheme = ThemeUtils.isLightTheme(prefs);

        int background;
        int textColor;
        switch (colorName) {
            case "orange":
                if (lightTheme) {
                    background = R.drawable.section_header_orange_background_holo_light;
                    textColor = R.color.holo_dark_orange;
                } else {
                    background = R.drawable.section_header_orange_background_holo_dark;
                    textColor = R.color.holo_orange;
                }
                break;
            case "green":
                if (lightTheme) {
                    background = R.drawable.section_header_green_background_holo_light;
                    textColor = R.color.holo_dark_green;
                } else {
                    background = R.drawable.section_header_green_background_holo_dark;
                    textColor = R.color.holo_green;
                }

                break;
            case "red":
                if (lightTheme) {
                    background = R.drawable.section_header_red_background_holo_light;
                    textColor = R.color.holo_dark_red;
                } else {
                    background = R.drawable.section_header_red_background_holo_dark;
                    textColor = R.color.holo_red;
                }

                break;
            case "blue":
                if (lightTheme) {
                    background = R.drawable.section_header_blue_background_holo_light;
                    textColor = R.color.holo_dark_blue;
                } else {
                    background = R.drawable.section_header_blue_background_holo_dark;
                    textColor = R.color.holo_blue;
                }

                break;
            case "purple":
                if (lightTheme) {
                    background = R.drawable.section_header_purple_background_holo_light;
                    textColor = R.color.holo_dark_purple;
                } else {
                    background = R.drawable.section_header_purple_background_holo_dark;
                    textColor = R.color.holo_purple;
                }
                break;
            case "grey":
                if (lightTheme) {
                    background = R.drawable.section_header_grey_background_holo_light;
                    textColor = R.color.darker_gray;
                } else {
                    background = R.drawable.section_header_grey_background_holo_dark;
                    textColor = R.color.lighter_gray;
                }

                break;
            default:
                return;
        }

        view.setTextColor(context.getResources().getColor(textColor));
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, background);
    }

}
