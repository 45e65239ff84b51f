/*
 * Finds installed plugin apps that answer a fixed activity action, reads each one's
 * "appsi_configuration" XML resource from that app's own Resources, and turns it into an
 * AppsiConfiguration. loadConfigurations, loadConfiguration, findConfiguration and dump all end in
 * parseConfigurationXml. parseConfiguration wraps it so that parse errors are reported through
 * ErrorReporter and become null, while findConfiguration calls it directly and only logs. The
 * nested interfaces and Parcelable classes describe what a configuration holds, such as datasets,
 * sections, actions and search providers, in a form that can be written to a Parcel. The singleton
 * keeps one configurations list that loadConfigurations refills.
 */
package com.valvoria.appsi.plugins;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.ErrorReporter;
import unnamed.LoaderException;
import android.os.Parcelable;
import android.os.Parcel;
import unnamed.ActionbarActivityActionCreator;
import unnamed.ActionbarServiceActionCreator;
import android.graphics.Bitmap;
import android.util.SparseArray;
import java.util.Collection;
import java.lang.ref.WeakReference;
import unnamed.BasicContextualActionCreator;
import android.net.Uri;
import unnamed.ParserInfoCreator;

public class PluginScanner {

    /**
     * Created eagerly when the class loads; the private constructor leaves this as the only
     * instance.
     */
    private static PluginScanner instance = new PluginScanner();

    public static PluginScanner getInstance() {
        return instance;
    }

    /**
     * Reused across calls: loadConfigurations clears and refills it and hands back this same list,
     * so a later scan changes what an earlier caller holds.
     */
    private final List<PluginScanner.AppsiConfiguration> configurations = new ArrayList<PluginScanner.AppsiConfiguration>();

    private PluginScanner() {
    }

    /**
     * Synchronized on the singleton so two scans cannot interleave their clear and add steps. Each
     * resolved activity gives a package, whose resources are parsed; a package whose resources
     * cannot be loaded, or whose parse yields null, adds nothing.
     */
    public synchronized List<PluginScanner.AppsiConfiguration> loadConfigurations(Context context) {
        configurations.clear();
        PackageManager packageManager = context.getPackageManager();
        Intent queryIntent = new Intent("org.nickm.enlaunch.appsi.ACTION_APPSI");
        List<ResolveInfo> intentResult = packageManager.queryIntentActivities(queryIntent, 0);

        int count = intentResult.size();

        for (int i = 0; i < count; i++) {
            ResolveInfo resolveInfo = intentResult.get(i);

            // The package comes from the activity's application info, the class name from the
            // activity itself.
            ComponentName componentName = toComponentName(resolveInfo);
            try {

                Resources resources = packageManager.getResourcesForApplication(
                        componentName.getPackageName());
                PluginScanner.AppsiConfiguration config = parseConfiguration(context,
                        resources, componentName, null);


                // Null covers an outdated plugin API level, a root element other than "appsi", and
                // any parse error already reported by parseConfiguration.
                if (config != null) {
                    configurations.add(config);
                }


            } catch (PackageManager.NameNotFoundException e) {
                // skip packages whose resources cannot be loaded
            }
        }

        return configurations;
    }

    /**
     * Makes no activity query. The ComponentName uses the fixed class name "ActionService", and
     * only its package is used to look up the XML. NameNotFoundException goes to the caller, while
     * parse errors are reported and give null.
     */
    public PluginScanner.AppsiConfiguration loadConfiguration(String packageName,
                                                Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        Resources resources = packageManager.getResourcesForApplication(packageName);

        return parseConfiguration(context,
                resources,
                new ComponentName(packageName, "ActionService"),
                null);
    }

    /**
     * setPackage narrows the query to one package, and parsing runs only if that package answers
     * the action. parseConfigurationXml is called directly, so every failure is only logged under
     * "PluginScanner", with no ErrorReporter call, and null is returned.
     */
    public PluginScanner.AppsiConfiguration findConfiguration(String packageName, Context context) {
        PluginScanner.AppsiConfiguration result = null;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("org.nickm.enlaunch.appsi.ACTION_APPSI");
        intent.setPackage(packageName);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        if (!list.isEmpty()) {
            try {
                Resources resources = packageManager.getResourcesForApplication(packageName);
                result = parseConfigurationXml(context,
                        resources,
                        new ComponentName(packageName, "ActionService"),
                        null);
            } catch (XmlPullParserException ignored) {
                Log.w("PluginScanner", "not a valid plugin: " + packageName);
            } catch (LoaderException ignored) {
                Log.w("PluginScanner", "not a valid plugin: " + packageName);
            } catch (IOException ignored) {
                Log.w("PluginScanner", "not a valid plugin: " + packageName);
            } catch (PackageManager.NameNotFoundException ignored) {
                Log.w("PluginScanner", "not a valid plugin: " + packageName);
            }
        }
        return result;
    }

    /**
     * Loads the drawable from the other package's Resources; the only case caught here is a
     * package that cannot be found, which gives null.
     */
    public static Drawable loadDrawable(Context context, String packageName, int resId) {
        PackageManager packageManager = context.getPackageManager();
        try {
            Resources resources = packageManager.getResourcesForApplication(
                    packageName);
            return resources.getDrawable(resId);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("PluginScanner", "error loading drawable", e);
        }
        return null;
    }

    /**
     * Turns IOException, XmlPullParserException and LoaderException into a report, a log line and
     * a null result. NameNotFoundException is not involved, since resources are already loaded by
     * the caller.
     */
    private static PluginScanner.AppsiConfiguration parseConfiguration(Context context,
                                                         Resources resources,
                                                         ComponentName componentName,
                                                         PluginScanner.ParserInfo info) {
        try {
            return parseConfigurationXml(context,
                    resources,
                    componentName,
                    info);
        } catch (IOException e) {
            ErrorReporter.report(context, e);
            Log.w("Appsi", "error in configuration", e);
        } catch (XmlPullParserException e) {
            ErrorReporter.report(context, e);
            Log.w("Appsi", "error in configuration", e);
        } catch (LoaderException e) {
            ErrorReporter.report(context, e);
            Log.w("Appsi", "error in configuration", e);
        }
        return null;
    }

    /**
     * Expects the root element "appsi" with one or two attributes: "schema-version", which must be
     * "1.0", and "plugin-api-level", which must be at least 3. The rest of the document is left to
     * AppsiV1Parser.parse. Returns null for a different root or an outdated level, and throws for
     * a missing resource, a bad attribute count or an unknown version.
     */
    private static PluginScanner.AppsiConfiguration parseConfigurationXml(Context context,
                                                            Resources resources,
                                                            ComponentName componentName,
                                                            PluginScanner.ParserInfo info) throws IOException,
                                                                                    XmlPullParserException, LoaderException {
        PluginScanner.AppsiConfiguration result;
        // getIdentifier returns 0 when the package has no XML resource with this name.
        int id = resources.getIdentifier("appsi_configuration", "xml", componentName.getPackageName());
        XmlResourceParser parser;
        if (id != 0) {
            parser = resources.getXml(id);
            // Only dump passes a ParserInfo; it records here that the resource id path was used.
            if (info != null) {
                info.readFromResId = true;
            }
        } else {
            parser = null;
        }
        // A missing resource is reported separately through reportMissingConfiguration before the
        // exception, so parseConfiguration reports it a second time.
        if (parser == null) {
            ErrorReporter.reportMissingConfiguration(context, componentName);
            throw new LoaderException("Unable to find a way to parse the document");
        }

        // The finally block closes the parser on every path, including the early null return for
        // outdated plugins.
        try {
            int event = parser.next();
            // Skips over the start-document event.
            if (event == XmlPullParser.START_DOCUMENT) {
                event = parser.next();
            }

            // Any other first element gives null with no report or exception.
            if (event == XmlPullParser.START_TAG && parser.getName().equals("appsi")) {

                final int attributeCount = parser.getAttributeCount();

                // A root with both known attributes has 2 and passes; a third attribute of any
                // name rejects the whole plugin.
                if (attributeCount < 1 || attributeCount > 2) {
                    throw new LoaderException();
                }

                String version = parser.getAttributeValue(null, "schema-version");
                String pluginApiString = parser.getAttributeValue(null, "plugin-api-level");
                // A missing plugin-api-level counts as 0. A non-numeric value throws
                // LoaderException, so only this plugin is skipped and reported.
                int pluginApiLevel = pluginApiString == null ? 0
                        : AppsiV1Parser.parseInt(pluginApiString, "plugin-api-level");
                // A missing level counts as 0 and also lands here. For plugin-api-level="2" a
                // broadcast naming the package goes out and null is returned without an exception,
                // so nothing is reported as an error.
                if (pluginApiLevel < 3) {
                    Intent intent = new Intent("com.valvoria.appsi.APPSI_PLUGIN_OUTDATED");
                    intent.putExtra("com.valvoria.appsi.EXTRA_APPSI_PLUGIN_PACKAGE", componentName.getPackageName());
                    context.sendBroadcast(intent);
                    return null;
                }
                // A root carrying only plugin-api-level="3" passes the count and level checks, but
                // version is null and the exception reads "Unknown version: null".
                if ("1.0".equals(version)) {
                    result = AppsiV1Parser.parse(context, parser, componentName, pluginApiLevel);
                } else {
                    throw new LoaderException("Unknown version: " + version);
                }

            } else {
                result = null;
            }
        } finally {
            parser.close();
        }
        return result;
    }

    /**
     * Pairs the resolving activity's application package with the activity class name.
     */
    static ComponentName toComponentName(ResolveInfo resolveInfo) {
        return new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                resolveInfo.activityInfo.name);
    }

    /**
     * Appends diagnostic text for each resolved plugin: the package, which read path the parser
     * took, and either the parsed configuration's toString or an error line. Parse failures are
     * already reported by parseConfiguration before the error line is written.
     */
    public void dump(Context context, StringBuffer sb) {
        PackageManager packageManager = context.getPackageManager();
        Intent queryIntent = new Intent("org.nickm.enlaunch.appsi.ACTION_APPSI");
        List<ResolveInfo> intentResult = packageManager.queryIntentActivities(queryIntent, 0);

        int count = intentResult.size();

        for (int i = 0; i < count; i++) {
            ResolveInfo resolveInfo = intentResult.get(i);
            ComponentName componentName = toComponentName(resolveInfo);
            sb.append("resolved package:").append(componentName.getPackageName()).append("\n");

            try {
                Resources resources = packageManager.getResourcesForApplication(
                        componentName.getPackageName());
                PluginScanner.ParserInfo info = new PluginScanner.ParserInfo();
                PluginScanner.AppsiConfiguration config = parseConfiguration(context,
                        resources, componentName, info);
                sb.append(" * was read using resId: ").append(info.readFromResId).append("\n");
                sb.append(" * was read using asset: ").append(info.readFromAsset).append("\n");
                if (config != null) {
                    sb.append("parsed plugin configuration:\n");
                    sb.append(config.toString()).append("\n");
                } else {
                    sb.append("Error parsing configuration:\n");
                }

            } catch (PackageManager.NameNotFoundException e) {
                sb.append("NameNotFoundException?:\n");
                // Captures the stack trace as text so it can be appended to the buffer.
                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                e.printStackTrace(printWriter);
                sb.append(writer.toString()).append("\n");
            }

        }

    }

    /**
     * An action is either an activity, identified by a ComponentName, or a service, identified by
     * a class name; each implementation returns null from the getter that does not apply to it.
     */
    public interface ActionbarAction extends Parcelable {
        boolean isService();

        boolean isActivity();

        ComponentName getComponentName();

        String getClassName();

        String getLabel();
    }

    /**
     * Activity variant: getClassName always returns null and getComponentName returns the stored
     * component.
     */
    public static class ActionbarActivityAction implements Parcelable, PluginScanner.ActionbarAction {

        public static final Parcelable.Creator<ActionbarActivityAction> CREATOR = new ActionbarActivityActionCreator();

        private final String label;
        private final ComponentName component;

        public ActionbarActivityAction(String label, ComponentName component) {
            this.label = label;
            this.component = component;
        }

        @Override
        public boolean isService() {
            return false;
        }

        @Override
        public boolean isActivity() {
            return true;
        }

        @Override
        public ComponentName getComponentName() {
            return component;
        }

        @Override
        public String getClassName() {
            return null;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes label, then component; the Parcel constructor below must read them back in this
         * order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(label);
            dest.writeParcelable(component, 0);
        }

        public ActionbarActivityAction(Parcel source) {
            label = source.readString();
            // A null class loader makes the Parcel use the default loader for the ComponentName.
            component = source.readParcelable(null);
        }

    }

    /**
     * Service variant: getComponentName always returns null and only the label and class name are
     * stored.
     */
    public static class ActionbarServiceAction implements Parcelable, PluginScanner.ActionbarAction {

        public static final Parcelable.Creator<ActionbarServiceAction> CREATOR = new ActionbarServiceActionCreator();

        private final String label;
        private final String className;

        public ActionbarServiceAction(String label, String className) {
            this.label = label;
            this.className = className;
        }

        @Override
        public boolean isService() {
            return true;
        }

        @Override
        public boolean isActivity() {
            return false;
        }

        @Override
        public ComponentName getComponentName() {
            return null;
        }

        @Override
        public String getClassName() {
            return className;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order label, then className, matches the Parcel constructor below.
            dest.writeString(label);
            dest.writeString(className);
        }

        public ActionbarServiceAction(Parcel source) {
            label = source.readString();
            className = source.readString();
        }

    }

    /**
     * getSearchProvider looks up one provider by key from the same set that getSearchProviders
     * returns.
     */
    public interface AppsiConfiguration extends Parcelable {
        Bitmap getIcon();

        String getName();

        SparseArray<Bitmap> getIcons();

        List<PluginScanner.ContextualAction> getContextualActions();

        List<PluginScanner.Dataset> getDatasets();

        Collection<PluginScanner.SearchProvider> getSearchProviders();

        PluginScanner.SearchProvider getSearchProvider(String key);
    }

    /**
     * A contextual action whose icon lives in the plugin's package and is loaded on demand rather
     * than held in the object.
     */
    public static class BasicContextualAction implements PluginScanner.ContextualAction {

        public static final Parcelable.Creator<BasicContextualAction> CREATOR = new BasicContextualActionCreator();

        private final int actionId;
        private final String label;
        private final int iconResId;
        private final String packageName;
        private final boolean enabled;

        /**
         * A weak reference lets the garbage collector reclaim the drawable; the next loadIcon then
         * loads it again. It is not written to the Parcel.
         */
        private WeakReference<Drawable> cachedIcon;

        public BasicContextualAction(String packageName,
                                         String label,
                                         int actionId,
                                         int iconResId,
                                         boolean enabled) {
            this.label = label;
            this.actionId = actionId;
            this.iconResId = iconResId;
            this.enabled = enabled;
            this.packageName = packageName;
        }

        @Override
        public int getActionId() {
            return actionId;
        }

        /**
         * An iconResId of 0 means no icon and returns null. Otherwise the cached drawable is used
         * while it is still reachable, and a fresh load is cached only when it is not null.
         */
        @Override
        public Drawable loadIcon(Context context) {
            Drawable result = null;
            if (iconResId != 0) {
                if (cachedIcon != null) {
                    result = cachedIcon.get();
                }
                if (result == null) {
                    result = PluginScanner.loadDrawable(context, packageName, iconResId);
                    if (result != null) {
                        cachedIcon = new WeakReference<Drawable>(result);
                    }
                }
            }
            return result;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The fields are written as actionId, label, iconResId, packageName and enabled as 1
            // or 0, matching the read order in the Parcel constructor; an unparceled copy starts
            // without a cached icon.
            dest.writeInt(actionId);
            dest.writeString(label);
            dest.writeInt(iconResId);
            dest.writeString(packageName);
            dest.writeInt(enabled ? 1 : 0);
        }

        public BasicContextualAction(Parcel source) {
            this.actionId = source.readInt();
            this.label = source.readString();
            this.iconResId = source.readInt();
            this.packageName = source.readString();
            // Only the value 1 reads back as true.
            this.enabled = source.readInt() == 1;
        }
    }

    public interface ContextualAction extends Parcelable {
        int getActionId();

        Drawable loadIcon(Context context);

        String getLabel();

        boolean isEnabled();
    }

    /**
     * A dataset from a plugin component: display text, a uri, an icon, its sections and its action
     * bar actions. The defaults give the title as its name and the uri as its id.
     */
    public interface Dataset extends Parcelable {
        ComponentName getComponent();

        String getTitle();

        String getSubtitle();

        Uri getUri();

        Bitmap getIcon();

        List<PluginScanner.Section> getSections();

        List<PluginScanner.ActionbarAction> getActions();

        /**
         * Same as getTitle.
         */
        default String getName() {
            return getTitle();
        }

        /**
         * Same as getUri.
         */
        default Uri getId() {
            return getUri();
        }
    }

    /**
     * Records which read path parseConfigurationXml took for one plugin, so dump can print it; the
     * flags are written to a Parcel as 1 or 0 and read back in the same order.
     */
    public static class ParserInfo implements Parcelable {

        public static final Parcelable.Creator<ParserInfo> CREATOR = new ParserInfoCreator();

        /**
         * Package-private so parseConfigurationXml can set it directly.
         */
        boolean readFromResId;
        boolean readFromAsset;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(readFromResId ? 1 : 0);
            dest.writeInt(readFromAsset ? 1 : 0);
        }

        public ParserInfo(Parcel in) {
            readFromResId = in.readInt() == 1;
            readFromAsset = in.readInt() == 1;
        }

        public ParserInfo() {
        }
    }

    /**
     * A search provider exposes separate uris for search and for suggestions, plus a display name.
     */
    public interface SearchProvider extends Parcelable {

        Uri getSearchUri();

        Uri getSuggestUri();

        String getName();

        /**
         * Same as getSuggestUri: search://pkg/key, the key under which its items are cached.
         */
        default Uri getUri() {
            return getSuggestUri();
        }
    }

    /**
     * Parcelable section with display text, a search provider key, an icon uri prefix, and
     * visibility and state flags.
     */
    public interface Section extends Parcelable {
        String getKey();

        String getTitle();

        String getSubtitle();

        String getSummary();

        String getDescription();

        /**
         * The key of the section's search provider, or null.
         */
        String getSearchId();

        String getIconUriPrefix();

        Bitmap getIcon();

        Uri getUri();

        boolean isEnabled();

        boolean isHidden();

        boolean isDefault();

        boolean isExpandable();

        boolean isPinned();
    }
}
