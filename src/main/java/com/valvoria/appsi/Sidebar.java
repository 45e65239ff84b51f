package com.valvoria.appsi;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvoria.appsi.plugins.PluginScanner;
import com.valvoria.appsi.plugins.PluginScanner.AppsiConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.DatasetRecord;
import unnamed.DependencyMonitor;
import unnamed.EditorItem;
import unnamed.Hotspot;
import unnamed.LoadingStateListener;
import unnamed.OverflowMenu;
import unnamed.HomeItemAdapter;
import unnamed.PluginListUpdater;
import unnamed.SectionLoader;
import unnamed.SectionLookup;
import unnamed.SidebarActionCallback;
import unnamed.SidebarDelayedShowRunnable;
import unnamed.SidebarHeaderAnimator;
import unnamed.SidebarDelayedRefreshRunnable;
import unnamed.SidebarSwipeListener;
import unnamed.SidebarItemClickHandler;
import unnamed.SidebarItemListener;
import unnamed.SidebarKeyListener;
import unnamed.SidebarListAdapter;
import unnamed.SidebarPage;
import unnamed.SidebarRefreshRunnable;
import unnamed.SidebarSoftInputRunnable;
import unnamed.SidebarTextWatcher;
import unnamed.SidebarTouchListener;
import unnamed.SidebarUpdateTask;
import unnamed.SwypeItemComparator;

/**
 * The sidebar, root view of R.layout.sidebar, shown in the PopupLayer. Its pages are the home
 * page (the stored home items) followed by one page per enabled dataset, listing that dataset's
 * sections and items. A quick swipe changes the page, the search box filters through the plugins'
 * search providers, and clicks are handed to the SidebarActionCallback.
 */
public class Sidebar extends RelativeLayout implements SidebarSwipeListener, LoadingStateListener,
        View.OnFocusChangeListener {

    public SidebarActionCallback sidebarListener;

    /**
     * True while the home page shows its home items (the widget adapter) rather than the list.
     */
    public boolean homeItemsShown;

    public HomeItemAdapter widgetAdapter;

    public SidebarListAdapter listAdapter;

    public List<DatasetRecord> datasets;

    public List<AppsiConfiguration> configurations;

    public View actionBarView;

    public View searchBox;

    public View header;

    public Runnable delayedRefreshRunnable;

    SidebarListView listView;

    View progress;

    OverflowMenu overflowMenu;

    SidebarItemClickHandler clickHandler;

    SidebarHeaderAnimator headerAnimator;

    SectionLoader sectionLoader;

    PluginListUpdater homeUpdater;

    Handler postHandler;

    Runnable delayedShowRunnable;

    Runnable softInputRunnable;

    final List<SidebarPage> pages = new ArrayList<>();

    int currentPage = -1;

    /**
     * The hotspot the sidebar was opened from.
     */
    Hotspot hotspot;

    Uri lastDatasetId;

    boolean isLeft;

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        listView = (SidebarListView) findViewById(R.id.sidebar_list);
        actionBarView = findViewById(R.id.sidebar_action_bar);
        searchBox = findViewById(R.id.sidebar_search);
        header = findViewById(R.id.sidebar_header);
        progress = findViewById(R.id.sidebar_progress);

        postHandler = new Handler();
        listAdapter = new SidebarListAdapter(context);
        widgetAdapter = new HomeItemAdapter(context, R.layout.widget_listview_editor, false);
        homeUpdater = new PluginListUpdater(context, widgetAdapter);

        clickHandler = new SidebarItemClickHandler(this);
        listView.setOnItemClickListener(clickHandler);
        listView.setOnItemLongClickListener(clickHandler);
        listView.setSidebarListViewListener(this);

        SidebarKeyListener keyListener = new SidebarKeyListener(this);
        listView.setOnKeyListener(keyListener);
        searchBox.setOnKeyListener(keyListener);
        searchBox.setOnFocusChangeListener(this);
        ((TextView) searchBox).addTextChangedListener(new SidebarTextWatcher(this));
        setOnTouchListener(new SidebarTouchListener(this));

        headerAnimator = new SidebarHeaderAnimator(this);
        overflowMenu = new OverflowMenu((ImageView) findViewById(R.id.sidebar_menu),
                new SidebarItemListener(this));
        delayedRefreshRunnable = new SidebarDelayedRefreshRunnable(this);
        delayedShowRunnable = new SidebarDelayedShowRunnable(this);
        softInputRunnable = new SidebarSoftInputRunnable(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((MusicPlayer) findViewById(R.id.music_player)).bindRemoteControl();
    }

    @Override
    protected void onDetachedFromWindow() {
        ((MusicPlayer) findViewById(R.id.music_player)).unbindRemoteControl();
        super.onDetachedFromWindow();
    }

    public void setSidebarListener(SidebarActionCallback listener) {
        sidebarListener = listener;
    }

    /**
     * Builds the pages and shows the one of datasetUri, else the one of the hotspot's uri, else
     * the last one. Returns false when the chosen dataset is enabled but no page can show it.
     * focusSearch opens it for a search.
     */
    public boolean setData(Hotspot hotspot, Uri datasetUri, List<DatasetRecord> records,
                           List<AppsiConfiguration> configs, boolean focusSearch) {
        this.hotspot = hotspot;
        datasets = records;
        configurations = configs;
        pages.clear();

        SidebarPage homePage = new SidebarPage();
        homePage.isExtensionPage = true;
        pages.add(homePage);

        // in the order of the swyper's dots
        List<DatasetRecord> sorted = new ArrayList<>(records);
        Collections.sort(sorted, new SwypeItemComparator(null));
        for (DatasetRecord record : sorted) {
            for (AppsiConfiguration configuration : configs) {
                for (PluginScanner.Dataset dataset : configuration.getDatasets()) {
                    if (dataset.getUri().equals(record.uri)) {
                        SidebarPage page = new SidebarPage();
                        page.dataset = dataset;
                        page.configuration = configuration;
                        pages.add(page);
                    }
                }
            }
        }

        Uri target = datasetUri != null ? datasetUri : hotspot.datasetUri;
        int index = target == null ? pages.size() - 1 : findPage(target);
        if (index < 0) {
            // an enabled dataset whose plugin fails to load is an error; any other target opens
            // the home page
            for (DatasetRecord record : records) {
                if (record.uri.equals(target)) return false;
            }
            index = 0;
        }
        loadSearchProviders();
        showPage(index);
        headerAnimator.setHeaderShown(true);
        // opened by the search gesture
        if (focusSearch) {
            searchBox.requestFocus();
        }
        postHandler.post(delayedShowRunnable);
        return true;
    }

    private int findPage(Uri uri) {
        if (DependencyMonitor.BASE_URI.equals(uri)) {
            return 0;
        }
        for (int i = 1; i < pages.size(); i++) {
            if (uri.equals(pages.get(i).dataset.getUri())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads the search items of the shown plugins, so that a search finds them in the cache.
     */
    private void loadSearchProviders() {
        DependencyMonitor monitor = DependencyMonitor.getInstance(getContext());
        List<AppsiConfiguration> loaded = new ArrayList<>();
        for (SidebarPage page : pages) {
            if (page.configuration == null || loaded.contains(page.configuration)) continue;
            loaded.add(page.configuration);
            for (PluginScanner.SearchProvider provider : page.configuration.getSearchProviders()) {
                monitor.reloadSection(provider.getSuggestUri());
            }
        }
    }

    void showPage(int index) {
        clickHandler.closeContextualMode();
        ((TextView) searchBox).setText(null);
        currentPage = index;
        SidebarPage page = pages.get(index);
        overflowMenu.clear();
        if (page.isExtensionPage) {
            // the sections of the page left no longer reach the list or the menu
            if (sectionLoader != null) {
                sectionLoader.release();
            }
            onLoadingFinished();
            lastDatasetId = DependencyMonitor.BASE_URI;
            listAdapter.setSources(datasets, null, configurations);
            showHomeItems(this, true);
            return;
        }
        PluginScanner.Dataset dataset = page.dataset;
        lastDatasetId = dataset.getUri();
        for (PluginScanner.ActionbarAction action : dataset.getActions()) {
            overflowMenu.addItem(action.getLabel(), action);
        }
        listAdapter.setSources(datasets, dataset, configurations);
        List<PluginScanner.Section> sections = dataset.getSections();
        listAdapter.setSectionCounts(sections.size(),
                sections.indexOf(SectionLookup.favoritesSection(dataset)));
        resetList(this);
        if (sectionLoader == null) {
            sectionLoader = new SectionLoader(getContext(), dataset, listAdapter,
                    page.configuration.getIcons(), overflowMenu);
        } else {
            sectionLoader.reset(dataset, listAdapter, page.configuration.getIcons(), overflowMenu);
        }
        sectionLoader.setListener(this);
        sectionLoader.loadSections();
    }

    public Uri getLastDatasetId() {
        return lastDatasetId;
    }

    public void setIsLeft(boolean isLeft) {
        this.isLeft = isLeft;
    }

    public boolean getIsLeft() {
        return isLeft;
    }

    public void setUseLightTheme(boolean lightTheme) {
        ((ClearableEditText) searchBox).setUseLightTheme(lightTheme);
    }

    public SidebarPage getCurrentPage() {
        if (currentPage < 0 || currentPage >= pages.size()) {
            return null;
        }
        return pages.get(currentPage);
    }

    /**
     * Ends contextual mode, hides the keyboard, stores the page for a hotspot that always opens
     * the last one, and asks the listener to close the sidebar.
     */
    public void closeSidebar() {
        clickHandler.closeContextualMode();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        postHandler.removeCallbacks(delayedShowRunnable);
        postHandler.removeCallbacks(delayedRefreshRunnable);
        if (hotspot != null && hotspot.alwaysOpenLast && hotspot.id != -1
                && lastDatasetId != null && !lastDatasetId.equals(hotspot.datasetUri)) {
            ContentValues values = new ContentValues();
            values.put("datasetUri", lastDatasetId.toString());
            new SidebarUpdateTask(this).execute(values);
        }
        if (sidebarListener != null) {
            sidebarListener.finishAction();
        }
    }

    /**
     * Shows a widget of the home page full screen.
     */
    public void openWidget(EditorItem item) {
        WidgetViewActivity.launch(getContext(), item.id, item.getAppWidgetId(),
                Intent.FLAG_ACTIVITY_NEW_TASK);
        closeSidebar();
    }

    /**
     * Refreshes the home items while they are shown.
     */
    public void refreshHomeItems() {
        new SidebarRefreshRunnable(this).run();
    }

    /**
     * Starts the widget host of the home items, now that the sidebar is shown.
     */
    public void startHomeWidgetHost() {
        widgetAdapter.onShown(getContext());
    }

    /**
     * Runs an item of the overflow menu: a plugin's action bar action or the favorites editor of
     * a section. Returns true when the sidebar should close.
     */
    public boolean handleAction(int position, Object item) {
        Context context = getContext();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (item instanceof Uri) {
            intent.setClass(context, FavoritesEditorActivity.class);
            intent.setData((Uri) item);
            context.startActivity(intent);
            return true;
        }
        if (!(item instanceof PluginScanner.ActionbarAction)) {
            return false;
        }
        PluginScanner.ActionbarAction action = (PluginScanner.ActionbarAction) item;
        if (action.isActivity()) {
            intent.setComponent(action.getComponentName());
            context.startActivity(intent);
        } else {
            String packageName = getCurrentPage().dataset.getComponent().getPackageName();
            intent.setClassName(packageName, action.getClassName());
            context.startService(intent);
        }
        return true;
    }

    @Override
    public void onSwipeLeft() {
        if (currentPage + 1 < pages.size()) {
            showPage(currentPage + 1);
        }
    }

    @Override
    public void onSwipeRight() {
        if (currentPage > 0) {
            showPage(currentPage - 1);
        }
    }

    @Override
    public void onLoadingStarted() {
        progress.setVisibility(VISIBLE);
    }

    @Override
    public void onLoadingFinished() {
        progress.setVisibility(GONE);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            postHandler.post(softInputRunnable);
        }
    }

    public static OverflowMenu getOverflowMenu(Sidebar sidebar) {
        return sidebar.overflowMenu;
    }

    public static ListView getListView(Sidebar sidebar) {
        return sidebar.listView;
    }

    public static Handler getPostHandler(Sidebar sidebar) {
        return sidebar.postHandler;
    }

    public static Hotspot getHotspot(Sidebar sidebar) {
        return sidebar.hotspot;
    }

    /**
     * Shows the home items (true) or the sidebar list (false).
     */
    public static void showHomeItems(Sidebar sidebar, boolean homeItemsShown) {
        sidebar.homeItemsShown = homeItemsShown;
        sidebar.listView.setAdapter(homeItemsShown ? sidebar.widgetAdapter : sidebar.listAdapter);
    }

    /**
     * Shows the sidebar list.
     */
    public static void resetList(Sidebar sidebar) {
        showHomeItems(sidebar, false);
    }

    /**
     * A contextual action of a home item. An action that is not enabled closes the sidebar once
     * it has run.
     */
    public static class HomeItemContextualAction extends PluginScanner.BasicContextualAction {

        public HomeItemContextualAction(Context context, int labelRes, int iconRes,
                                        boolean enabled) {
            super(context.getPackageName(), context.getString(labelRes), iconRes, iconRes, enabled);
        }
    }
}
