/*
 * Turns a plugin's configuration XML into parcelable objects that the sidebar and search code
 * read: one configuration holding icons, contextual actions, search providers and datasets, each
 * dataset holding its sections and action bar actions. parse walks the children of the root and
 * hands each dataset to parseDataset, which walks that dataset's children; every leaf goes through
 * endLeaf, so a nested element is rejected. The small get helpers read attributes through one
 * AttributeSet that follows the parser, so they must run while the parser is still on the element
 * being read. The V1 classes write and read their fields to a Parcel in a fixed order that both
 * sides must keep.
 */
package com.valvoria.appsi.plugins;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.AppsiConfigurationCreator;
import unnamed.DatasetCreator;
import unnamed.DependencyMonitor;
import unnamed.LoaderException;
import unnamed.SearchProviderCreator;
import unnamed.SectionV1Creator;

/**
 * Parses schema 1.0 of a plugin's res/xml/appsi_configuration. The parser arrives on the root
 * {@code <appsi schema-version="1.0" plugin-api-level="3">}, whose children are:
 * <pre>
 * &lt;icon drawable="@drawable/x"/&gt;                 the plugin icon (getIcon)
 * &lt;icon id="1" drawable="@drawable/x"/&gt;          getIcons(), keyed by a row's auxiliary_image_id
 * &lt;contextual-action id="1" label="..." icon="@drawable/x" enabled="true"/&gt;
 *                       id is the bit tested against a row's ACTION_MASK; kept in document order
 * &lt;search-provider key="k" search-uri="content://..." name="..."/&gt;
 *                       search-uri is the plugin's content URI; its suggest URI is search://pkg/k
 * &lt;dataset id="0" title="..." subtitle="..." icon="@drawable/x" service=".ActionService"&gt;
 *                       dataset://pkg/id; service gets the clicks
 *   &lt;section key="content://..." description="..." subtitle="favorites" summary="..."
 *            title="..." package-name="k" class-name="content://.../icon/" icon="@drawable/x"
 *            enabled="true" default="true" hidden="false" expandable="false" pinned="true"
 *            dependencies="content://...;content://..."/&gt;
 *                       section://pkg/datasetId/index; key is the content URI of its rows,
 *                       description the header text, subtitle its role (favorites / recent),
 *                       summary the _internalId of the header row of a hidden section, title set
 *                       only for a section that is not loaded, package-name the key of its search
 *                       provider, class-name the base URI of its item icons; a change under one
 *                       of the dependencies reloads it
 *   &lt;actionbar-activity-action label="..." component="pkg/.Activity"/&gt;
 *   &lt;actionbar-service-action label="..." class=".Service"/&gt;
 * &lt;/dataset&gt;
 * </pre>
 * Text attributes take a literal or a string reference; icons are drawable references. Unknown
 * elements, nested leaf elements, missing required attributes and bad numbers throw
 * LoaderException.
 */
public class AppsiV1Parser {

    /**
     * Must be called with the parser on the root start tag; it returns after consuming the
     * matching end tag, or at the end of the document if the XML stops early. The plugin's own
     * Resources are used so that string and drawable references resolve against the plugin package
     * rather than this app.
     */
    public static PluginScanner.AppsiConfiguration parse(Context context, XmlPullParser parser,
            ComponentName componentName, int pluginApiLevel)
            throws IOException, XmlPullParserException, LoaderException {
        String packageName = componentName.getPackageName();
        Resources resources;
        try {
            resources = context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package cannot be parsed, so the failure surfaces as LoaderException like
            // every other configuration error.
            throw new LoaderException(e);
        }
        // A view onto the parser, not a snapshot: after parser.next() it describes the new current
        // element, which is why attributes are read before endLeaf or parseDataset move on.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        AppsiConfigurationV1 config = new AppsiConfigurationV1(packageName);

        // The root's depth: the loop ends on the END_TAG at this same depth, the root's own
        // closing tag, since an element's start and end tags report equal depths. Child end tags
        // never reach the loop, because endLeaf and parseDataset consume them.
        int depth = parser.getDepth();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
                && !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("icon".equals(name)) {
                Bitmap bitmap = getBitmap(resources, attrs, "drawable");
                String id = attrs.getAttributeValue(null, "id");
                // An icon without an id is the plugin icon, and a later one replaces it. With an
                // id it goes into the sparse array, where a repeated id overwrites the earlier
                // bitmap. A missing or literal drawable stores null.
                if (id == null) {
                    config.icon = bitmap;
                } else {
                    config.icons.put(parseInt(id, "id"), bitmap);
                }
                endLeaf(parser);
            } else if ("contextual-action".equals(name)) {
                // The label is required and may be a string reference; the id must be present and
                // numeric, otherwise LoaderException is thrown.
                config.contextualActions.add(new PluginScanner.BasicContextualAction(packageName,
                        getRequiredString(resources, attrs, "label", name),
                        parseInt(getRequired(attrs, "id", name), "id"),
                        getResId(attrs, "icon"),
                        getBoolean(attrs, "enabled", true)));
                endLeaf(parser);
            } else if ("search-provider".equals(name)) {
                String key = getRequired(attrs, "key", name);
                // Keyed by key: a repeated key replaces the earlier provider but keeps the first
                // one's position in the LinkedHashMap. The suggest uri is derived from the package
                // and key, not read from the XML.
                config.searchProviders.put(key, new SearchProviderV1(key,
                        getString(resources, attrs, "name"),
                        getUri(attrs, "search-uri"),
                        DependencyMonitor.searchUri(packageName, key)));
                endLeaf(parser);
            } else if ("dataset".equals(name)) {
                // parseDataset reads up to and including the dataset's end tag, so there is no
                // endLeaf here.
                config.datasets.add(parseDataset(context, parser, attrs, resources, packageName));
            } else {
                // Any other child of the root stops the whole parse, and nothing of the partly
                // built configuration is returned.
                throw new LoaderException("Unknown element: <" + name + ">");
            }
        }
        return config;
    }

    private static DatasetV1 parseDataset(Context context, XmlPullParser parser, AttributeSet attrs,
            Resources resources, String packageName)
            throws IOException, XmlPullParserException, LoaderException {
        DatasetV1 dataset = new DatasetV1();
        // The id only has to be an integer; it goes into the dataset uri and is not checked
        // against earlier datasets for duplicates.
        int id = parseInt(getRequired(attrs, "id", "dataset"), "id");
        dataset.uri = DependencyMonitor.datasetUri(packageName, id);
        dataset.title = getString(resources, attrs, "title");
        dataset.subtitle = getString(resources, attrs, "subtitle");
        dataset.icon = getBitmap(resources, attrs, "icon");
        String service = attrs.getAttributeValue(null, "service");
        if (service != null) {
            // A leading dot marks a class relative to the plugin package: in package a.b,
            // ".ActionService" becomes a.b.ActionService, and any other value is used as the full
            // class name. Without the attribute the component stays null.
            dataset.component = new ComponentName(packageName,
                    service.startsWith(".") ? packageName + service : service);
        }

        // Same depth-bounded loop as in parse, ending at this dataset's own end tag.
        int depth = parser.getDepth();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
                && !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("section".equals(name)) {
                SectionV1 section = new SectionV1();
                section.key = getRequired(attrs, "key", name);
                section.title = getString(resources, attrs, "title");
                section.subtitle = getString(resources, attrs, "subtitle");
                section.summary = getString(resources, attrs, "summary");
                section.description = getString(resources, attrs, "description");
                section.searchId = attrs.getAttributeValue(null, "package-name");
                section.iconUriPrefix = attrs.getAttributeValue(null, "class-name");
                section.icon = getBitmap(resources, attrs, "icon");
                section.enabled = getBoolean(attrs, "enabled", true);
                section.isDefault = getBoolean(attrs, "default", true);
                section.hidden = getBoolean(attrs, "hidden", false);
                section.expandable = getBoolean(attrs, "expandable", false);
                section.pinned = getBoolean(attrs, "pinned", true);
                // The index is the count of sections already added, so the first section of a
                // dataset gets 0, the second 1, and so on; reordering sections in the XML changes
                // their uris.
                section.uri = DependencyMonitor.sectionUri(packageName, dataset.uri,
                        dataset.sections.size());
                // Registered during parsing with the section uri just built; the raw attribute
                // value, null when absent, is passed on as is.
                DependencyMonitor.getInstance(context).registerDependencies(
                        attrs.getAttributeValue(null, "dependencies"), section.uri);
                dataset.sections.add(section);
            } else if ("actionbar-activity-action".equals(name)) {
                String component = getRequired(attrs, "component", name);
                // unflattenFromString needs the "pkg/class" form; without a slash it returns null,
                // and the parse fails here.
                ComponentName componentName = ComponentName.unflattenFromString(component);
                if (componentName == null) {
                    throw new LoaderException("Bad component: " + component);
                }
                dataset.actions.add(new PluginScanner.ActionbarActivityAction(
                        getString(resources, attrs, "label"), componentName));
            } else if ("actionbar-service-action".equals(name)) {
                // The class string is handed over as written, without the leading-dot expansion
                // applied to the dataset service; Sidebar.handleAction later pairs it with the
                // dataset component's package.
                dataset.actions.add(new PluginScanner.ActionbarServiceAction(
                        getString(resources, attrs, "label"), getRequired(attrs, "class", name)));
            } else {
                throw new LoaderException("Unknown element in <dataset>: <" + name + ">");
            }
            // Shared by every child kind, so a section or action element with children of its own
            // throws.
            endLeaf(parser);
        }
        return dataset;
    }

    /**
     * Moves past the end tag of the leaf element the parser is on.
     */
    private static void endLeaf(XmlPullParser parser)
            throws IOException, XmlPullParserException, LoaderException {
        // The name is taken first because after next() the parser no longer reports this element's
        // name, and the error message needs it.
        String name = parser.getName();
        int event;
        // The first END_TAG reached is the leaf's own, since any START_TAG before it throws; text
        // inside the leaf is allowed and ignored. An early END_DOCUMENT throws too, since next()
        // would keep returning it and the loop would not end.
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG || event == XmlPullParser.END_DOCUMENT) {
                throw new LoaderException("Unexpected content in <" + name + ">");
            }
        }
    }

    private static String getRequired(AttributeSet attrs, String attribute, String element)
            throws LoaderException {
        String value = attrs.getAttributeValue(null, attribute);
        if (value == null) {
            throw new LoaderException("Missing " + attribute + " in <" + element + ">");
        }
        return value;
    }

    private static String getRequiredString(Resources resources, AttributeSet attrs,
            String attribute, String element) throws LoaderException {
        // Called only for the presence check; the value is then read again through getString so
        // that a reference resolves to its text.
        getRequired(attrs, attribute, element);
        return getString(resources, attrs, attribute);
    }

    /**
     * The id of a reference value, 0 for a literal.
     */
    private static int getResId(AttributeSet attrs, String attribute) {
        String value = attrs.getAttributeValue(null, attribute);
        // Only values beginning with "@" are treated as references; a literal such as "Apps"
        // yields 0 without asking getAttributeResourceValue, and an "@" value that is not a
        // resource falls back to 0 as well.
        return value != null && value.startsWith("@")
                ? attrs.getAttributeResourceValue(null, attribute, 0) : 0;
    }

    private static String getString(Resources resources, AttributeSet attrs, String attribute) {
        int resId = getResId(attrs, attribute);
        if (resId != 0) {
            // A reference that is not a string in the plugin throws Resources.NotFoundException,
            // an unchecked exception that passes through parse as is.
            return resources.getString(resId);
        }
        return attrs.getAttributeValue(null, attribute);
    }

    private static Bitmap getBitmap(Resources resources, AttributeSet attrs, String attribute) {
        int resId = getResId(attrs, attribute);
        // A missing or literal attribute gives null without decoding; BitmapFactory also returns
        // null when the resource cannot be decoded as an image.
        return resId == 0 ? null : BitmapFactory.decodeResource(resources, resId);
    }

    private static boolean getBoolean(AttributeSet attrs, String attribute, boolean defaultValue) {
        String value = attrs.getAttributeValue(null, attribute);
        // Boolean.parseBoolean is true only for "true" in any case, so "yes" or "1" read as false;
        // only an absent attribute takes the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    private static Uri getUri(AttributeSet attrs, String attribute) {
        String value = attrs.getAttributeValue(null, attribute);
        // An absent attribute gives null; any present string is accepted, since Uri.parse does not
        // validate.
        return value == null ? null : Uri.parse(value);
    }

    static int parseInt(String value, String attribute) throws LoaderException {
        try {
            // A null value also throws NumberFormatException here and so becomes LoaderException;
            // "007" parses to 7, while "1.5" fails with "Bad number in id: 1.5".
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new LoaderException("Bad number in " + attribute + ": " + value);
        }
    }

    /**
     * A parsed configuration; getName is the plugin's package name.
     */
    public static class AppsiConfigurationV1 implements PluginScanner.AppsiConfiguration {

        public static final Parcelable.Creator<AppsiConfigurationV1> CREATOR = new AppsiConfigurationCreator();

        private final String name;
        private Bitmap icon;
        /**
         * Not final because the Parcel constructor replaces it with the array read back.
         */
        private SparseArray<Bitmap> icons = new SparseArray<Bitmap>();
        private final List<PluginScanner.ContextualAction> contextualActions = new ArrayList<PluginScanner.ContextualAction>();
        private final List<PluginScanner.Dataset> datasets = new ArrayList<PluginScanner.Dataset>();
        /**
         * LinkedHashMap keeps providers in document order, which getSearchProviders and
         * writeToParcel both follow.
         */
        private final Map<String, PluginScanner.SearchProvider> searchProviders = new LinkedHashMap<String, PluginScanner.SearchProvider>();

        AppsiConfigurationV1(String name) {
            this.name = name;
        }

        /**
         * Reads in exactly the order writeToParcel writes: name, icon, icons, the action count and
         * the actions, datasets, then providers. Changing one side without the other misreads
         * every later field.
         */
        @SuppressWarnings("unchecked")
        public AppsiConfigurationV1(Parcel source) {
            ClassLoader loader = AppsiV1Parser.class.getClassLoader();
            name = source.readString();
            icon = source.readParcelable(loader);
            icons = source.readSparseArray(loader);
            int count = source.readInt();
            for (int i = 0; i < count; i++) {
                contextualActions.add(source.readParcelable(loader));
            }
            List<DatasetV1> datasetList = source.createTypedArrayList(DatasetV1.CREATOR);
            datasets.addAll(datasetList);
            List<SearchProviderV1> providers = source.createTypedArrayList(SearchProviderV1.CREATOR);
            for (SearchProviderV1 provider : providers) {
                // Putting them back by key restores the written order, since the list was written
                // in map order.
                searchProviders.put(provider.key, provider);
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            // writeParcelable accepts a null icon, which is written as a null marker and read back
            // as null.
            dest.writeParcelable(icon, flags);
            dest.writeSparseArray(icons);
            dest.writeInt(contextualActions.size());
            for (PluginScanner.ContextualAction action : contextualActions) {
                dest.writeParcelable(action, flags);
            }
            List<DatasetV1> datasetList = new ArrayList<DatasetV1>();
            for (PluginScanner.Dataset dataset : datasets) {
                // Every dataset must be a DatasetV1 for this cast; those built by parseDataset
                // are.
                datasetList.add((DatasetV1) dataset);
            }
            dest.writeTypedList(datasetList);
            List<SearchProviderV1> providers = new ArrayList<SearchProviderV1>();
            for (PluginScanner.SearchProvider provider : searchProviders.values()) {
                providers.add((SearchProviderV1) provider);
            }
            dest.writeTypedList(providers);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public Bitmap getIcon() {
            return icon;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public SparseArray<Bitmap> getIcons() {
            return icons;
        }

        @Override
        public List<PluginScanner.ContextualAction> getContextualActions() {
            return contextualActions;
        }

        @Override
        public List<PluginScanner.Dataset> getDatasets() {
            return datasets;
        }

        @Override
        public Collection<PluginScanner.SearchProvider> getSearchProviders() {
            // A live view of the map's values, not a copy.
            return searchProviders.values();
        }

        @Override
        public PluginScanner.SearchProvider getSearchProvider(String key) {
            return searchProviders.get(key);
        }

        @Override
        public String toString() {
            return "AppsiConfigurationV1{name=" + name + ", icons=" + icons.size()
                    + ", contextualActions=" + contextualActions.size()
                    + ", searchProviders=" + searchProviders + ", datasets=" + datasets + "}";
        }
    }

    /**
     * A dataset: dataset://pkg/id, its sections in order and its action bar actions.
     */
    public static class DatasetV1 implements PluginScanner.Dataset {

        public static final Parcelable.Creator<DatasetV1> CREATOR = new DatasetCreator();

        private ComponentName component;
        private String title;
        private String subtitle;
        private Uri uri;
        private Bitmap icon;
        private final List<PluginScanner.Section> sections = new ArrayList<PluginScanner.Section>();
        private final List<PluginScanner.ActionbarAction> actions = new ArrayList<PluginScanner.ActionbarAction>();

        DatasetV1() {
        }

        public DatasetV1(Parcel source) {
            ClassLoader loader = AppsiV1Parser.class.getClassLoader();
            // Same order as writeToParcel below: component, title, subtitle, uri, icon, sections,
            // then the action count and the actions.
            component = source.readParcelable(loader);
            title = source.readString();
            subtitle = source.readString();
            uri = source.readParcelable(loader);
            icon = source.readParcelable(loader);
            sections.addAll(source.createTypedArrayList(SectionV1.CREATOR));
            int count = source.readInt();
            for (int i = 0; i < count; i++) {
                actions.add(source.readParcelable(loader));
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(component, flags);
            dest.writeString(title);
            dest.writeString(subtitle);
            dest.writeParcelable(uri, flags);
            dest.writeParcelable(icon, flags);
            List<SectionV1> sectionList = new ArrayList<SectionV1>();
            for (PluginScanner.Section section : sections) {
                // Same cast rule as in AppsiConfigurationV1: each section must be a SectionV1.
                sectionList.add((SectionV1) section);
            }
            dest.writeTypedList(sectionList);
            // Actions are written one by one with their class names, since each may be an activity
            // or a service action; the count tells the reader how many to read back.
            dest.writeInt(actions.size());
            for (PluginScanner.ActionbarAction action : actions) {
                dest.writeParcelable(action, flags);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public ComponentName getComponent() {
            return component;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getSubtitle() {
            return subtitle;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public Bitmap getIcon() {
            return icon;
        }

        @Override
        public List<PluginScanner.Section> getSections() {
            return sections;
        }

        @Override
        public List<PluginScanner.ActionbarAction> getActions() {
            return actions;
        }

        @Override
        public String toString() {
            return "DatasetV1{uri=" + uri + ", title=" + title + ", component=" + component
                    + ", sections=" + sections + ", actions=" + actions.size() + "}";
        }
    }

    /**
     * A section: section://pkg/datasetId/index, whose rows come from the content URI getKey.
     */
    public static class SectionV1 implements PluginScanner.Section {

        public static final Parcelable.Creator<SectionV1> CREATOR = new SectionV1Creator();

        private String key;
        private String title;
        private String subtitle;
        private String summary;
        private String description;
        private String searchId;
        private String iconUriPrefix;
        private Bitmap icon;
        private Uri uri;
        private boolean enabled;
        private boolean hidden;
        private boolean isDefault;
        private boolean expandable;
        private boolean pinned;

        SectionV1() {
        }

        public SectionV1(Parcel source) {
            // Field order must match writeToParcel: seven strings, two parcelables, then five
            // booleans as ints.
            ClassLoader loader = AppsiV1Parser.class.getClassLoader();
            key = source.readString();
            title = source.readString();
            subtitle = source.readString();
            summary = source.readString();
            description = source.readString();
            searchId = source.readString();
            iconUriPrefix = source.readString();
            icon = source.readParcelable(loader);
            uri = source.readParcelable(loader);
            // Booleans travel as 1 or 0; any other int reads back as false.
            enabled = source.readInt() == 1;
            hidden = source.readInt() == 1;
            isDefault = source.readInt() == 1;
            expandable = source.readInt() == 1;
            pinned = source.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(title);
            dest.writeString(subtitle);
            dest.writeString(summary);
            dest.writeString(description);
            dest.writeString(searchId);
            dest.writeString(iconUriPrefix);
            dest.writeParcelable(icon, flags);
            dest.writeParcelable(uri, flags);
            dest.writeInt(enabled ? 1 : 0);
            dest.writeInt(hidden ? 1 : 0);
            dest.writeInt(isDefault ? 1 : 0);
            dest.writeInt(expandable ? 1 : 0);
            dest.writeInt(pinned ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getSubtitle() {
            return subtitle;
        }

        @Override
        public String getSummary() {
            return summary;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getSearchId() {
            return searchId;
        }

        @Override
        public String getIconUriPrefix() {
            return iconUriPrefix;
        }

        @Override
        public Bitmap getIcon() {
            return icon;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public boolean isHidden() {
            return hidden;
        }

        @Override
        public boolean isDefault() {
            return isDefault;
        }

        @Override
        public boolean isExpandable() {
            return expandable;
        }

        @Override
        public boolean isPinned() {
            return pinned;
        }

        @Override
        public String toString() {
            return "SectionV1{uri=" + uri + ", key=" + key + ", description=" + description
                    + ", subtitle=" + subtitle + ", search=" + searchId + "}";
        }
    }

    /**
     * A search provider: getSearchUri is the plugin's content URI, getSuggestUri search://pkg/key.
     */
    public static class SearchProviderV1 implements PluginScanner.SearchProvider {

        public static final Parcelable.Creator<SearchProviderV1> CREATOR = new SearchProviderCreator();

        private final String key;
        private final String name;
        private final Uri searchUri;
        private final Uri suggestUri;

        SearchProviderV1(String key, String name, Uri searchUri, Uri suggestUri) {
            this.key = key;
            this.name = name;
            this.searchUri = searchUri;
            this.suggestUri = suggestUri;
        }

        public SearchProviderV1(Parcel source) {
            ClassLoader loader = AppsiV1Parser.class.getClassLoader();
            key = source.readString();
            name = source.readString();
            searchUri = source.readParcelable(loader);
            suggestUri = source.readParcelable(loader);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Key, name, then the two uris, matching the Parcel constructor above.
            dest.writeString(key);
            dest.writeString(name);
            dest.writeParcelable(searchUri, flags);
            dest.writeParcelable(suggestUri, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public Uri getSearchUri() {
            return searchUri;
        }

        @Override
        public Uri getSuggestUri() {
            return suggestUri;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "SearchProviderV1{key=" + key + ", searchUri=" + searchUri + "}";
        }
    }
}
