/*
 * Runs the sidebar as a long-lived foreground service. It keeps edge strips (hotspots) on screen
 * and opens a popup sidebar when one is used. onCreate inflates the shared views, reads
 * preferences and registers receivers and content observers. It then starts three asynchronous
 * loads whose results return through setHotspots, setPluginDatasets and setConfigurations. Until
 * the datasets and configurations have both arrived, openSidebar does nothing. The static
 * suspended flag, sidebarOpen and arrowShown decide what is drawn, updateForeground keeps the
 * notification in step with them, and shutdown undoes the registrations made in onCreate.
 */
package com.valvoria.appsi;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvoria.appsi.plugins.PluginScanner.AppsiConfiguration;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppsiActionReceiver;
import unnamed.AppsiDatabase;
import unnamed.BroadcastHub;
import unnamed.HotspotContentObserver;
import unnamed.PluginConfigUris;
import unnamed.DatasetRecord;
import unnamed.DependencyMonitor;
import unnamed.OpenSidebarTask;
import unnamed.EditorItemFilter;
import unnamed.HomePluginRegistry;
import unnamed.Hotspot;
import unnamed.HotspotsUris;
import unnamed.HotspotDelegate;
import unnamed.HotspotDragListener;
import unnamed.HotspotStripView;
import unnamed.LoadPluginsTask;
import unnamed.LoadShortcutsTask;
import unnamed.LoadSidebarItemsTask;
import unnamed.PackageChangeReceiver;
import unnamed.PluginContentObserver;
import unnamed.PopupDismissListener;
import unnamed.QuickItemPopupController;
import unnamed.ReloadConfigReceiver;
import unnamed.RunningStateReceiver;
import unnamed.SdkFlags;
import unnamed.SelfUnbindConnection;
import unnamed.SidebarActionCallback;
import unnamed.SidebarAnimationListener;
import unnamed.SidebarController;
import unnamed.SidebarWindow;
import unnamed.StartServiceTask;
import unnamed.StartedBroadcastTask;
import unnamed.SuspendToastReceiver;
import unnamed.ThemeUtils;

/**
 * The Appsi class is the service controlling the sidebar and its behavior. It also listens
 * for preference changes.
 */
public class Appsi extends Service implements SharedPreferences.OnSharedPreferenceChangeListener,
        HotspotDelegate, PopupDismissListener, SidebarActionCallback {

    /**
     * Indicates that the sidebar should layout the window on the suggested side
     */
    public static int FLAG_AUTO_SIDE = 1;

    /**
     * Indicates that the sidebar should layout the window on the left
     */
    public static int FLAG_FORCE_LEFT = 2;

    /**
     * Indicates that the sidebar should layout the window on the right
     */
    public static int FLAG_FORCE_RIGHT = 4;
    /**
     * Read by refreshSidebar and showSidebar to keep strips off screen, changed through
     * setSuspended, and reset to false in onDestroy.
     */
    public static volatile boolean suspended = false;
    /**
     * Set true at the end of onCreate and false in shutdown.
     */
    public static volatile boolean running = false;
    /**
     * Null until LoadSidebarItemsTask hands a list to setHotspots; the methods that call
     * hotspots.size() assume that has happened.
     */
    private List<Hotspot> hotspots;
    /**
     * Null until setPluginDatasets runs; openSidebar and populateSidebar treat null here or in
     * configurations as "not loaded yet".
     */
    private List<DatasetRecord> pluginDatasets;
    private List<AppsiConfiguration> configurations;
    public Sidebar sidebar;
    private SidebarWindow sidebarController;
    public WindowManager windowManager;
    public PopupLayer popupLayer;
    public Handler handler = new Handler();
    boolean hapticFeedback;
    ArrowOverlay arrowOverlay;
    int orientation;
    private boolean sidebarOpen;
    private PackageChangeReceiver packageReceiver;
    Bitmap logoBitmap;
    boolean arrowShown;
    boolean highlightHotspots;
    private SharedPreferences preferences;
    QuickItemPopupController quickItemPopup;
    int sidebarPluginCount;
    /**
     * Both observers post their callbacks on the service's own handler, so their reloads run on
     * the main thread.
     */
    private ContentObserver hotspotObserver = new HotspotContentObserver(this, handler);
    private ContentObserver pluginObserver = new PluginContentObserver(this, handler);
    BroadcastReceiver actionReceiver = new AppsiActionReceiver(this);
    private int lastFlags = 0;
    private RunningStateReceiver stopReceiver;
    private final List<Hotspot> pendingDatasets = new ArrayList<>();
    SuspendToastReceiver suspendReceiver;
    KeyguardManager keyguardManager;
    BroadcastReceiver pluginReloadReceiver = new ReloadConfigReceiver(this);
    boolean debugEnabled;

    /**
     * Kept in its own method so the dream constants are referenced only when onCreate has checked
     * SdkFlags.hasJellyBeanMr1.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void addDreamActions(IntentFilter filter) {
        filter.addAction(Intent.ACTION_DREAMING_STARTED);
        filter.addAction(Intent.ACTION_DREAMING_STOPPED);
    }

    /**
     * The order matters: the views come first because SidebarController and
     * QuickItemPopupController take popupLayer; preferences and receivers come next; the loads
     * start last, and their results go to sidebarController.
     */
    @Override
    public void onCreate() {
        Log.d("Appsi", "oncreate");
        super.onCreate();
        HomePluginRegistry.getInstance(this).start();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent; this one Sidebar instance is filled and shown again on every
        // openSidebar call.
        sidebar = (Sidebar) inflater.inflate(R.layout.sidebar, null);
        sidebar.setSidebarListener(this);
        popupLayer = (PopupLayer) inflater.inflate(R.layout.popup_layer,
                null);
        popupLayer.setOnForceCloseListener(this);
        arrowOverlay = (ArrowOverlay) inflater.inflate(R.layout.arrow_overlay,
                null);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        preferences = prefs;
        // These defaults (true, true, 80) match the ones used in onSharedPreferenceChanged, so a
        // key that is missing reads the same in both places.
        hapticFeedback = prefs.getBoolean("pref_sidebar_haptic_feedback", true);
        highlightHotspots = prefs.getBoolean("pref_highlight_hotspots", true);
        sidebarSize = prefs.getInt("pref_sidebar_size", 80);
        // From here on, every preference write reaches onSharedPreferenceChanged, which rebuilds
        // the strips.
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Must exist before the loads at the end of onCreate, because setHotspots,
        // setPluginDatasets and setConfigurations all forward to it.
        sidebarController = new SidebarController(this, this, popupLayer);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        // System screen and lock events plus app-wide close and outdated-plugin actions go to
        // actionReceiver through the platform receiver registry.
        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("appsi.action_close_sidebar");
        filter.addAction("com.valvoria.appsi.APPSI_PLUGIN_OUTDATED");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");

        if (SdkFlags.hasJellyBeanMr1) {
            addDreamActions(filter);
        }

        registerReceiver(actionReceiver, filter);

        stopReceiver = new RunningStateReceiver(this);

        IntentFilter stopFilter = new IntentFilter();
        stopFilter.addAction("com.valvoria.appsi.ACTION_STOP_APPSI");
        stopFilter.addAction("com.valvoria.appsi.ACTION_RUNNING");

        // Stop and running-state requests use a separate receiver, and shutdown unregisters it
        // alongside the others.
        registerReceiver(stopReceiver, stopFilter);

        filter = new IntentFilter();

        filter.addAction("com.valvoria.appsi.APPSI_PLUGIN_INSTALLED");
        filter.addAction("com.valvoria.appsi.APPSI_PLUGIN_UPDATED");
        filter.addAction("com.valvoria.appsi.APPSI_PLUGIN_UNINSTALLED");
        filter.addAction("com.valvoria.appsi.ACTION_OPEN_SIDEBAR_FROM_SHORTCUT");

        // The same actionReceiver is also registered with BroadcastHub for plugin lifecycle and
        // shortcut actions, so shutdown has to remove it from both registries.
        BroadcastHub.getInstance(this).registerReceiver(actionReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);

        // Package broadcasts carry a package: data URI, and a filter without this scheme would not
        // match them.
        filter.addDataScheme("package");

        packageReceiver = new PackageChangeReceiver();
        registerReceiver(packageReceiver, filter);

        // these broadcasts carry no package data, so they get a filter of their own
        if (SdkFlags.hasFroyo) {
            // The same packageReceiver instance is registered under two filters; the single
            // unregisterReceiver call in shutdown removes it from both.
            filter = new IntentFilter();
            addExternalStorageActions(filter);
            registerReceiver(packageReceiver, filter);
        }

        ContentResolver resolver = getContentResolver();

        // The notifyForDescendants flag is true, so changes to any URI below the config or
        // hotspots root also fire the observers.
        resolver
                .registerContentObserver(
                        PluginConfigUris.CONFIG_URI, true, pluginObserver);
        resolver.registerContentObserver(
                HotspotsUris.HOTSPOTS_URI, true, hotspotObserver);

        // The anonymous IntentFilter subclass adds three plugin actions in its instance
        // initializer, so plugin install, update and uninstall reach both actionReceiver and
        // pluginReloadReceiver.
        BroadcastHub.getInstance(this).registerReceiver(pluginReloadReceiver,
                new IntentFilter("com.valvoria.appsi.RELOAD_CONFIGURATION") {
                    {
                        addAction("com.valvoria.appsi.APPSI_PLUGIN_INSTALLED");
                        addAction("com.valvoria.appsi.APPSI_PLUGIN_UNINSTALLED");
                        addAction("com.valvoria.appsi.APPSI_PLUGIN_UPDATED");
                    }
                });

        // The UNSUSPEND action registered here is the one that createSuspendedNotification's
        // PendingIntent broadcasts when that notification is tapped.
        filter =
                new IntentFilter("com.valvoria.appsi.SUSPEND_APPSI");

        suspendReceiver = new SuspendToastReceiver(this);
        filter.addAction("com.valvoria.appsi.UNSUSPEND_APPSI");
        registerReceiver(suspendReceiver, filter);

        // Each load runs asynchronously and reports back through its setter; openSidebar returns
        // early until both setPluginDatasets and setConfigurations have run.
        loadHotspots();
        loadDatasets();
        loadConfigurations();

        running = true;

        quickItemPopup = new QuickItemPopupController(this, popupLayer, this);
    }

    /**
     * Like addDreamActions, this is isolated so these constants are used only when
     * SdkFlags.hasFroyo is true.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void addExternalStorageActions(IntentFilter filter) {
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
    }

    /**
     * It acts only on a real change, so calling setSuspended(true) twice runs the second call as a
     * no-op. The notification is swapped first, then the strips are removed or restored.
     */
    public void setSuspended(boolean s) {
        if (suspended != s) {
            suspended = s;

            updateForeground();
            if (s) {
                suspendSidebar();
            } else {
                unsuspendSidebar();
            }
        }
    }

    public void loadHotspots() {
        new LoadSidebarItemsTask(this).execute();
    }

    /**
     * Replaces the list and the count and refreshes the notification. It rebuilds the strips by
     * removing them and then calling refreshSidebar, which draws nothing while the keyguard is
     * locked or the service is suspended.
     */
    public void setHotspots(List<Hotspot> hotspots) {
        this.hotspots = hotspots;
        sidebarPluginCount = hotspots.size();

        updateForeground();

        sidebarController.setHotspots(hotspots);
        removeSidebarViews();
        refreshSidebar();
    }

    public void loadDatasets() {
        new LoadShortcutsTask(this).execute();
    }

    public void loadConfigurations() {
        new LoadPluginsTask(this).execute();
    }

    /**
     * Same rebuild as setHotspots; sidebarPluginCount then holds whichever count was set last.
     */
    public void setPluginDatasets(List<DatasetRecord> datasets) {
        this.pluginDatasets = datasets;
        sidebarPluginCount = datasets.size();
        updateForeground();
        sidebarController.setDatasets(datasets);
        removeSidebarViews();
        refreshSidebar();
    }

    /**
     * Only the controller is told; unlike the other two setters, the strips are not rebuilt here.
     */
    public void setConfigurations(List<AppsiConfiguration> configurations) {
        this.configurations = configurations;
        this.sidebarController.setConfigurations(
                this.configurations);
    }

    /**
     * Returned instead of the full notification when pref_hide_persistent_notification_with_hack
     * is true; it has icon 0, no ticker text and FLAG_NO_CLEAR.
     */
    public Notification createPlaceholderNotification() {
        Notification notification = new Notification(
                0, null, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    /**
     * Shared base for the persistent and suspended notifications; description is a string resource
     * id, and the title is always the application name.
     */
    NotificationCompat.Builder buildNotification(PendingIntent contentIntent, int description, int icon) {

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this);

        builder.setSmallIcon(icon);

        builder.setContentTitle(getString(R.string.application_name));
        builder.setContentText(getString(description));
        builder.setContentIntent(contentIntent);
        return builder;

    }

    /**
     * Starting the target through a back stack built from AppsiPreferencesActivity's parent stack
     * makes Back from it follow that parent chain.
     */
    PendingIntent createBackStackIntent(Intent intent) {
        TaskStackBuilder backStack = TaskStackBuilder.create(this);
        backStack.addParentStack(AppsiPreferencesActivity.class);
        backStack.addNextIntent(intent);
        return backStack.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * There are three modes. The hack preference gives the placeholder. Minimal gives an empty
     * icon with time 0 and minimum priority. Otherwise the notification gets big text, two actions
     * and the large logo.
     */
    Notification createPersistentNotification() {
        if (preferences.getBoolean("pref_hide_persistent_notification_with_hack", false)) {
            return createPlaceholderNotification();
        }

        int notificationString = R.string.notification_description;

        Intent defaultIntent = new Intent(this, AppsiPreferencesActivity.class);
        PendingIntent contentIntent = createBackStackIntent(defaultIntent);

        boolean minimal = preferences.getBoolean("pref_minimal_notification", false);

        NotificationCompat.Builder builder = buildNotification(contentIntent,
                notificationString, minimal ? R.drawable.empty : R.drawable.appsi_notification_icon);

        if (!minimal) {

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(getString(R.string.application_name));
            bigTextStyle.setSummaryText(getString(R.string.notification_description_large));
            builder.setStyle(bigTextStyle);

            Intent actionIntent = new Intent(this, PluginManagerActivity.class);

            PendingIntent pendingIntent = createBackStackIntent(actionIntent);
            builder.addAction(R.drawable.not_plugins,
                    getString(R.string.notification_action_plugins), pendingIntent);

            actionIntent = new Intent(this, HotspotPositionsActivity.class);
            pendingIntent = createBackStackIntent(actionIntent);
            builder.addAction(
                    R.drawable.not_action_arrange_icons,
                    getString(R.string.notification_action_arrange_plugins), pendingIntent);

            // Decoded once and cached in the field; later rebuilds reuse the same bitmap.
            if (logoBitmap == null) {
                logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.appsi_logo2);
            }
            builder.setLargeIcon(logoBitmap);
        } else {

            // Setting when to 0 together with the minimum priority is what distinguishes the
            // minimal notification from the full one.
            builder.setWhen(0L);

            builder.setPriority(Notification.PRIORITY_MIN);
        }

        return builder.build();
    }

    /**
     * Tapping it sends the UNSUSPEND broadcast to suspendReceiver rather than opening an activity.
     */
    Notification createSuspendedNotification() {
        int notificationString = R.string.notification_suspended;
        Intent intent = new Intent("com.valvoria.appsi.UNSUSPEND_APPSI");

        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        NotificationCompat.Builder builder = buildNotification(contentIntent,
                notificationString, R.drawable.appsi_notification_icon_alert);

        return builder.build();
    }

    /**
     * Every start, including a sticky restart, rereads the orientation and reposts the foreground
     * notification; START_STICKY asks the system to restart the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        refreshOrientation();
        return START_STICKY;
    }

    /**
     * Posts a dismissable notice that a plugin has an update and opens PluginManagerActivity when
     * tapped.
     */
    public void showUpdateNotification(String packageName) {
        NotificationCompat.Builder builder;

        Intent defaultIntent = new Intent(this, PluginManagerActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        PackageManager pm = this.getPackageManager();
        CharSequence label = null;
        // If the package is not installed, the stack trace is printed and label stays null when it
        // is passed to the update_plugin format.
        try {
            final ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            label = pm.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String updateAvailable = getString(R.string.update_plugin, label);

        builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(android.R.drawable.stat_sys_warning);
        builder.setContentTitle(updateAvailable);
        builder.setContentText(getString(R.string.update_plugin_desc));
        builder.setContentIntent(contentIntent);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(updateAvailable);
        style.setSummaryText(updateAvailable);
        builder.setStyle(style);
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // It uses id 12 while the foreground notification uses 11, so this notice sits beside it
        // instead of replacing it, and auto-cancel removes it on tap.
        notificationManager.notify(12, builder.build());
    }

    /**
     * The strips are removed before ACTION_SUSPEND is sent as a global broadcast.
     */
    void suspendSidebar() {

        removeSidebarViews();
        Intent suspendIntent = new Intent("com.valvoria.appsi.ACTION_SUSPEND");
        sendBroadcast(suspendIntent);
    }

    /**
     * refreshSidebar still respects the keyguard check here, so while the screen is locked the
     * strips may stay hidden after unsuspending.
     */
    void unsuspendSidebar() {
        refreshSidebar();
        Intent suspendIntent = new Intent(
                "com.valvoria.appsi.ACTION_UNSUSPEND");
        sendBroadcast(suspendIntent);
    }

    /**
     * Unlike showSidebar, this also returns while the keyguard is locked, which keeps strips off
     * the lock screen.
     */
    public void refreshSidebar() {
        if (isKeyguardLocked()) {
            return;
        }
        if (suspended) {
            return;
        }
        showSidebar();
    }

    public void removeSidebarViews() {
        sidebarController.removeStrips();
    }

    public void showSidebar() {
        if (suspended) {
            return;
        }
        sidebarController.show();
    }

    /**
     * Below Jelly Bean it always reports unlocked, so refreshSidebar then only checks the
     * suspended flag.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    boolean isKeyguardLocked() {
        if (SdkFlags.hasJellyBean) {
            return keyguardManager.isKeyguardLocked();
        }
        return false;
    }

    /**
     * A missing dataset extra gives a null Uri. Uri.equals(null) is false, so that case opens
     * after 1 ms; only DependencyMonitor.BASE_URI waits 400 ms.
     */
    public void handleShortcut(Intent intent) {
        String dataset = intent
                .getStringExtra("com.valvoria.appsi.ShortcutActivity.EXTRA_DATASET_URI");
        Uri datasetUri = dataset == null ? null : Uri.parse(dataset);

        boolean actionToPerform = intent
                .getBooleanExtra(
                        "com.valvoria.appsi.ShortcutActivity.EXTRA_ACTION_TO_PERFORM",
                        false);

        handler.postDelayed(new OpenSidebarTask(this, datasetUri, actionToPerform), DependencyMonitor.BASE_URI.equals(datasetUri) ? 400 : 1);
    }

    /**
     * Clears the configuration of every hotspot bound to the removed package; the strips are
     * rebuilt only when at least one hotspot matched.
     */
    public void onPluginUninstalled(String uninstalledPackage) {
        int length = hotspots.size();

        boolean anyChanges = false;
        for (int i = 0; i < length; i++) {
            Hotspot hotspot = hotspots.get(i);

            if (hotspot.hasPackage(uninstalledPackage)) {
                anyChanges = true;
                hotspot.clearConfiguration();
            }
        }

        if (anyChanges) {
            removeSidebarViews();
            refreshSidebar();
        }
    }

    /**
     * Applies the config to each hotspot of the package through setConfiguration; the rebuild
     * condition is the same as in onPluginUninstalled.
     */
    public void applyPluginConfiguration(
            AppsiConfiguration config, String packageName) {
        int length = hotspots.size();

        boolean anyChanges = false;
        for (int i = 0; i < length; i++) {
            Hotspot hotspot = hotspots.get(i);
            if (hotspot.hasPackage(packageName)) {
                anyChanges = true;
                hotspot.setConfiguration(config);
            }
        }

        if (anyChanges) {
            removeSidebarViews();
            refreshSidebar();
        }
    }

    /**
     * Identical to applyPluginConfiguration except that it calls setConfigurationSilently on each
     * matching hotspot.
     */
    public void replacePluginConfiguration(
            AppsiConfiguration config, String packageName) {

        int length = hotspots.size();

        boolean anyChanges = false;
        for (int i = 0; i < length; i++) {
            Hotspot hotspot = hotspots.get(i);
            if (hotspot.hasPackage(packageName)) {
                anyChanges = true;
                hotspot.setConfigurationSilently(config);
            }
        }

        if (anyChanges) {
            removeSidebarViews();
            refreshSidebar();
        }
    }

    /**
     * Whatever the key, even one not listed, the method ends by removing the strips and calling
     * showSidebar, which skips the keyguard check that refreshSidebar makes.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Both notification keys read both preferences, since the resulting notification depends
        // on the pair.
        if ("pref_minimal_notification".equals(key)) {
            boolean minimal = sharedPreferences.getBoolean(
                    "pref_minimal_notification", false);

            boolean hack = sharedPreferences.getBoolean(
                    "pref_hide_persistent_notification_with_hack", false);

            updateNotificationMode(minimal, hack);

        } else if ("pref_hide_persistent_notification_with_hack".equals(key)) {
            boolean minimal = sharedPreferences.getBoolean(
                    "pref_minimal_notification", false);

            boolean hack = sharedPreferences.getBoolean(
                    "pref_hide_persistent_notification_with_hack", false);

            updateNotificationMode(minimal, hack);

        } else if ("pref_highlight_hotspots".equals(key)) {

            // Only affects later calls to highlightHotspot; an arrow already shown stays until
            // hideHighlight runs.
            highlightHotspots = sharedPreferences.getBoolean(key, true);

        } else if ("pref_enable_debug".equals(key)) {

            debugEnabled = sharedPreferences.getBoolean(key, false);

        } else if ("pref_sidebar_size".equals(key)) {

            // Takes effect on the next openSidebar, which sizes the sidebar from this value.
            sidebarSize = sharedPreferences.getInt("pref_sidebar_size", 80);

        } else if ("pref_sidebar_haptic_feedback".equals(key)) {

            boolean vibrateOnTouch = sharedPreferences.getBoolean(
                    "pref_sidebar_haptic_feedback", true);

            sidebarController.setVibrateOnTouch(vibrateOnTouch);
        }

        removeSidebarViews();
        showSidebar();
    }

    /**
     * The sidebar width as a percent of the shorter screen side; with 80 on a 1080x1920 display,
     * openSidebar uses 1080*80/100 = 864 px.
     */
    int sidebarSize;

    /**
     * updateForeground rebuilds the notification by rereading both preferences itself.
     */
    private void updateNotificationMode(boolean minimal, boolean hack) {

        updateForeground();
    }

    /**
     * Resets the static suspended flag so that a new instance starts unsuspended; receivers and
     * observers are released in shutdown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        suspended = false;
        sidebarController.removeStrips();
        sidebarController.hide();
    }

    /**
     * Returning null means clients cannot bind to this service; startComponentAction binds to
     * AppsiBinder instead.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The StartedBroadcastTask is posted 500 ms after the orientation is recorded and the
     * foreground notification posted.
     */
    private void refreshOrientation() {
        orientation = getResources().getConfiguration().orientation;
        updateForeground();
        handler.postDelayed(new StartedBroadcastTask(this), 500);
    }

    /**
     * Always reports the hotspot as valid; the highlight is a side effect of the check.
     */
    @Override
    public boolean isValid(Hotspot hotspot) {
        highlightHotspot(hotspot);
        return true;
    }

    /**
     * arrowShown allows only one arrow at a time; until hideHighlight clears it, later calls do
     * nothing.
     */
    public void highlightHotspot(Hotspot hotspot) {
        if (!arrowShown && highlightHotspots) {
            arrowOverlay.show(hotspot.yPosition, hotspot.left);
            arrowShown = true;
        }
    }

    public void hideHighlight() {
        if (arrowShown) {
            arrowOverlay.hide();
            arrowShown = false;
        }
    }

    @Override
    public void reset() {
        hideHighlight();
    }

    /**
     * Clearing sidebarOpen here is what lets the next openSidebar call proceed.
     */
    @Override
    public void onDismiss() {
        hideHighlight();
        sidebarOpen = false;
    }

    /**
     * The interface variant always animates the opening.
     */
    @Override
    public void openSidebar(Hotspot hotspot, Uri datasetUri, int flags, boolean search) {
        openSidebar(hotspot, datasetUri, flags, true, search);

    }

    /**
     * Returns silently before the datasets and configurations are loaded. A call while the sidebar
     * is open closes every popup and returns, so it acts as a close. The width is the shorter
     * display side times sidebarSize over 100, in integer maths: 720x1280 at 80 gives 576.
     */
    public void openSidebar(Hotspot hotspot, Uri datasetUri, int flags, boolean animate, boolean search) {
        if (pluginDatasets == null || configurations == null) {

            return;
        }
        lastFlags = flags;
        hideHighlight();

        if (sidebarOpen) {
            popupLayer.closeAll();
        }
        if (sidebarOpen) {
            return;
        }

        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        int realWidth = Math.min(width, height);

        int popupWidth = realWidth * sidebarSize / 100;

        // SIDEBAR_OPENED is sent through BroadcastHub before sidebarOpen is set and the strips are
        // removed.
        BroadcastHub.getInstance(this).sendBroadcast(new Intent("com.valvoria.appsi.SIDEBAR_OPENED"));
        sidebarOpen = true;
        removeSidebarViews();

        if (hotspot == null) {
            hotspot = getDefaultHotspot();

        }

        // There is no hotspot only when the list is empty; the flag is rolled back and the strips
        // restored so the user is not left without them.
        if (hotspot == null) {
            // no hotspots? Then show a message that we have no active plugins...
            Toast.makeText(this, R.string.no_active_plugins_found, Toast.LENGTH_SHORT).show();
            sidebarOpen = false;
            refreshSidebar();
            return;
        }

        // The tag records which hotspot filled the sidebar.
        boolean success = populateSidebar(hotspot, datasetUri, sidebar, search);
        sidebar.setTag(hotspot);

        if (success) {
            boolean left = hotspot.left;
            // FORCE_RIGHT is checked after FORCE_LEFT, so when both bits are set the sidebar goes
            // right; FLAG_AUTO_SIDE is not tested, and the hotspot's own side is used.
            boolean forceLeft = (FLAG_FORCE_LEFT & flags) != 0;
            boolean forceRight = (FLAG_FORCE_RIGHT & flags) != 0;

            if (forceLeft) {
                left = true;
            }
            if (forceRight) {
                left = false;
            }

            sidebar.setIsLeft(left);

            View content = sidebar.findViewById(R.id.sidebar_content);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
            params.width = popupWidth;

            // The same LayoutParams are reused on every opening, so the opposite rule is cleared
            // first; with both set, RelativeLayout would stretch the content to both edges.
            if (left) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }

            content.setBackgroundDrawable(ThemeUtils.getSidebarBackground(this, preferences, left));
            sidebar.setUseLightTheme(ThemeUtils.isLightTheme(preferences));

            popupLayer.showView(sidebar);

            if (animate) {

                Animation anim;
                if (left) {
                    // Slides in from one full own width off screen on the side the sidebar sits,
                    // over 300 ms.
                    anim = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, -1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f);
                } else {
                    anim = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f);
                }
                anim.setDuration(300);
                content.startAnimation(anim);
            }

        } else {
            // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the hotspot's
            // own datasetUri tells the error screen which plugin failed.
            Intent pluginErrorActivity = new Intent(this,
                    PluginInErrorActivity.class);

            pluginErrorActivity.putExtra(
                    "com.valvoria.appsi.EXTRA_PLUGIN_ACTIVATION_DATASET_URI",
                    hotspot.datasetUri);
            pluginErrorActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(pluginErrorActivity);

            Log.w("Appsi", "failed to add sidebar conf!");

            // The strips removed earlier are put back with showSidebar.
            sidebarOpen = false;
            showSidebar();
        }

    }

    /**
     * Prefers the hotspot whose datasetUri equals the sidebar's last dataset. With no match, the
     * loop leaves the last element, which get(0) then replaces. An empty list returns null.
     */
    private Hotspot getDefaultHotspot() {

        Hotspot hotspot = null;
        Uri lastDatasetId = sidebar.getLastDatasetId();
        if (lastDatasetId != null) {
            int l = hotspots.size();
            for (int i = 0; i < l; i++) {
                hotspot = hotspots.get(i);
                if (lastDatasetId != null && lastDatasetId.equals(hotspot.datasetUri)) {
                    return hotspot;
                }
            }
        }
        if (!hotspots.isEmpty()) {
            hotspot = hotspots.get(0);
        }
        return hotspot;
    }

    /**
     * Any highlight arrow is hidden first; the returned drag listener comes from the quick item
     * popup.
     */
    @Override
    public HotspotDragListener showQuickItemPopup(HotspotStripView strip, Hotspot hotspot, int action, int x, int y) {

        hideHighlight();

        return this.quickItemPopup.show(strip, hotspot.datasetUri, pluginDatasets, configurations, action, x, y);
    }

    /**
     * Returns true while data is missing. openSidebar has already checked for that case, so in
     * practice the result comes from Sidebar.setData.
     */
    private boolean populateSidebar(Hotspot hotspot, Uri datasetUri, Sidebar sidebar, boolean search) {
        if (pluginDatasets == null || configurations == null) {
            return true;
        }
        return sidebar.setData(hotspot, datasetUri, pluginDatasets, configurations, search);
    }

    /**
     * Does nothing unless the sidebar is open. With pref_no_close_animations set, the sidebar is
     * hidden and the strips shown at once; otherwise it slides out toward its own side over 300
     * ms, and SidebarAnimationListener handles the end of the animation.
     */
    @Override
    public void finishAction() {
        if (sidebarOpen) {
            sidebarOpen = false;

            boolean closeNoAnimations = preferences.getBoolean("pref_no_close_animations", false);

            View view = sidebar.findViewById(R.id.sidebar_content);

            boolean isLeft = sidebar.getIsLeft();

            if (closeNoAnimations) {
                popupLayer.hideView(sidebar);

                showSidebar();
            } else {
                // The int -1 or 1 is widened to float, giving a full own width toward the side the
                // sidebar came from.
                Animation anim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, isLeft ? -1 : 1,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f);
                anim.setDuration(300);

                anim.setAnimationListener(new SidebarAnimationListener(this));

                view.startAnimation(anim);
            }
        }
    }

    /**
     * Binds AppsiBinder with the package name through a SelfUnbindConnection and records a hit for
     * the package. The component start is posted to the handler, so it runs after the current
     * message.
     */
    @Override
    public void startComponentAction(ComponentName componentName, Intent componentIntent) {
        String packageName = componentName.getPackageName();

        Intent intent = new Intent("com.valvoria.appsi.AppsiBinder.CHECK_LICENSING_STATUS");

        intent.setClassName(this, AppsiBinder.class.getName());
        intent.putExtra("com.valvoria.appsi.AppsiBinder.EXTRA_PACKAGE_NAME", packageName);

        bindService(intent, new SelfUnbindConnection(this), Context.BIND_AUTO_CREATE);

        AppsiDatabase.recordHit(packageName);

        handler.post(
                new StartServiceTask(this, componentIntent)
        );
    }

    /**
     * Delete the item with the given id at the given target uri.
     */
    public static void deleteFromProvider(
            Context context,
            long itemId,
            String targetUri) {
        Uri target = Uri.parse(targetUri);

        ContentProviderClient client =
                context.getContentResolver().acquireContentProviderClient(target);

        if (client == null) {
            // no provider for the authority? Then just exit here
            Log.e("Appsi", "could not get contentprovider for authority:" + targetUri);
            return;
        }
        // The id is bound through the _id=? placeholder; release in finally frees the client even
        // when delete throws a RemoteException.
        try {

            client.delete(target, "_id=?", new String[]{String.valueOf(itemId)});
        } catch (RemoteException e) {
            Log.w("Appsi", "error deleting target: " + itemId, e);
        } finally {
            client.release();
        }
    }

    /**
     * Both branches use id 11, so each call replaces the single foreground notification.
     */
    protected void updateForeground() {
        if (suspended) {
            startForeground(11, createSuspendedNotification());
        } else {
            // if we are not suspended, than we need to forcibly remove the
            // suspended notification
            stopForeground(false);
            startForeground(11, createPersistentNotification());
        }
    }

    /**
     * Strips are resized and redrawn only when the sidebar is closed and the orientation really
     * changed; updateSize receives both the old and the new value.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int oldOrientation = orientation;

        if (!sidebarOpen) {
            sidebarOpen = false;
            if (oldOrientation != newConfig.orientation) {
                removeSidebarViews();
                sidebarController.updateSize(oldOrientation, newConfig.orientation);
                refreshSidebar();
                popupLayer.reset();
                popupLayer.detachFromWindow();
            }
        }
        // recorded while the sidebar is open too, so the strips follow the next rotation
        orientation = newConfig.orientation;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Undoes onCreate in order. actionReceiver is removed from both BroadcastHub and the platform,
     * since it was registered with each. Listeners are detached and ACTION_SUSPEND is broadcast.
     * running is cleared, and the service leaves the foreground, removing its notification, before
     * stopSelf.
     */
    public void shutdown() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        BroadcastHub.getInstance(this).unregisterReceiver(actionReceiver);
        BroadcastHub.getInstance(this).unregisterReceiver(pluginReloadReceiver);
        unregisterReceiver(actionReceiver);
        unregisterReceiver(suspendReceiver);
        unregisterReceiver(packageReceiver);
        unregisterReceiver(stopReceiver);

        ContentResolver resolver = getContentResolver();
        resolver.unregisterContentObserver(pluginObserver);
        resolver
                .unregisterContentObserver(hotspotObserver);
        popupLayer.setOnForceCloseListener(null);
        sidebar.setSidebarListener(null);

        EditorItemFilter.clearFilters(this);

        suspendSidebar();

        running = false;

        sidebarController.removeStrips();

        stopForeground(true);
        stopSelf();
        removeSidebarViews();
    }
}
