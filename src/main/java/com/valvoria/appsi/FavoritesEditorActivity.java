/*
 * Edits the ordered favorites of one plugin section. A draggable favorites list sits beside a
 * slide-in list of candidate items drawn from the section's search provider. onCreate resolves the
 * configuration, dataset, section and search provider from the intent's data URI, finishing if any
 * is missing. It then fills both lists either straight from UriItemsCache or by asking
 * DependencyMonitor to reload, after which SidebarContentLoader reports back through onLoadStarted
 * and onLoadFinished. Every list update runs rebuildLists, which offers only source items not
 * already among the favorites. saveFavorites replaces the provider's rows with the current order.
 */
package com.valvoria.appsi;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valvoria.appsi.plugins.PluginScanner;
import com.valvoria.appsi.plugins.PluginScanner.AppsiConfiguration;
import com.valvoria.appsi.plugins.PluginScanner.Dataset;
import com.valvoria.appsi.plugins.PluginScanner.SearchProvider;
import com.valvoria.appsi.plugins.PluginScanner.Section;
import com.valvoria.appsisupport.DragListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ActionBarHelper;
import unnamed.DependencyMonitor;
import unnamed.ErrorReporter;
import unnamed.FavoritesEditorActionCallback;
import unnamed.FavoritesEditorAdapter;
import unnamed.FavoritesEditorClickListener;
import unnamed.FavoritesEditorSelectionController;
import unnamed.FavoritesPreviewAdapter;
import unnamed.ListItemCallback;
import unnamed.ListSelectionManager;
import unnamed.ShortcutHost;
import unnamed.ShortcutPicker;
import unnamed.SidebarContentLoader;
import unnamed.SidebarItem;
import unnamed.SidebarListAdapter;
import unnamed.UriItemsCache;
import unnamed.UriLoadListener;

public class FavoritesEditorActivity extends SherlockActivity
                                         implements View.OnClickListener,
                                                    ShortcutHost, UriLoadListener {

	/**
	 * These static helpers expose the selection manager, adapters and rebuildLists to other
	 * classes.
	 */
	public static ListSelectionManager getSelectionManager(FavoritesEditorActivity activity) {
		return activity.selectionManager;
	}

	public static FavoritesEditorAdapter getFavoritesAdapter(FavoritesEditorActivity activity) {
		return activity.favoritesAdapter;
	}

	public static void refreshLists(FavoritesEditorActivity activity) {
		activity.rebuildLists();
	}

	public static FavoritesPreviewAdapter getSourceAdapter(FavoritesEditorActivity activity) {
		return activity.sourceAdapter;
	}

	PluginScanner.AppsiConfiguration configuration;
    public DragListView favoritesList;
    public ListView sourceList;
    SparseArray<Bitmap> icons;
    PluginScanner.Section section;
    PluginScanner.Dataset dataset;
    PluginScanner.SearchProvider searchProvider;
    View emptyView;
    /**
     * Whether the source list is showing; it also decides whether onPrepareOptionsMenu inflates a
     * menu.
     */
    boolean sidebarVisible;
	public boolean actionModeActive;

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Keeps the current favorites list across a configuration change so edits that are not yet
		// saved survive; onCreate reads it back as element 0.
		return new Object[]{favoritesAdapter.items};
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    // Stays true unless a retained list was restored; it decides whether favorites are loaded
	    // from their source.
	    boolean isNew = true;
	    setContentView(R.layout.favorites_editor);
	    Object[] nonConfig = (Object[]) getLastNonConfigurationInstance();
	    if (nonConfig != null) {
		    isNew = false;
		    // favoritesAdapter is created by a field initializer, so it already exists here,
		    // before the views are looked up.
		    this.favoritesAdapter.clearItems();
		    List<SidebarItem> items = (List<SidebarItem>) nonConfig[0];
		    favoritesAdapter.addItems(items);
	    }
	    favoritesList = (DragListView) findViewById(R.id.favorites_list);
	    sourceList = (ListView) findViewById(R.id.source_list);
        favoritesList.setDivider(null);
        sourceList.setDivider(null);
        sourceList.setFastScrollEnabled(true);
        favoritesList.setAdapter(favoritesAdapter);
        favoritesList.setRemoveListener(favoritesAdapter);
        emptyView = findViewById(R.id.empty);
        favoritesList.setEmptyView(emptyView);
        emptyView.setOnClickListener(this);
        sourceList.setAdapter(sourceAdapter);
        selectionManager = new ListSelectionManager(this, favoritesList);
        sidebarPanel = new FavoritesEditorSelectionController(this, sourceList);
        // The data URI names the favorites section; loadConfiguration derives the authority,
        // dataset URI and section index from it.
        favoritesUri = getIntent().getData();
        loadConfiguration(favoritesUri);
        // Any missing piece means the section cannot be edited, so the activity closes before any
        // loading or listener setup.
        if (section == null || dataset == null || searchProvider == null) {
            finish();
            return;
        }
        // A restored activity keeps its retained favorites instead of reloading them from the
        // provider.
        if (isNew) {
            loadFavoritesSource(favoritesUri);
        }
        // Source items are not retained, so they are resolved and loaded on every creation.
        resolveSourceUri(configuration);
        // Loads may already be running from before this activity registered as a listener, so
        // their state is read directly to set the spinner correctly.
        sourceLoading = SidebarContentLoader.isLoading(sourceUri);
        favoritesLoading = SidebarContentLoader.isLoading(favoritesUri);

        if (sourceLoading || favoritesLoading) {
            setSupportProgressBarIndeterminateVisibility(true);
        } else {
            setSupportProgressBarIndeterminateVisibility(false);
        }

        SidebarContentLoader.addListener(this);

	    // Both slides last 300 ms.
	    slideInAnimation.setDuration(300);
	    slideOutAnimation.setDuration(300);

		registerForContextMenu(favoritesList);

	    selectionManager.setCallback(new FavoritesEditorActionCallback(this));
	    ActionBarHelper.setupDoneButton(this, clickListener);
    }

	@Override
	protected void onDestroy() {
		// onCreate registered this activity with the loader; once destroyed it takes no more loads.
		SidebarContentLoader.removeListener(this);
		super.onDestroy();
	}

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The picker item toggles the source list and the plugin chooser opens a ShortcutPicker.
        // Handled items return true, and everything else goes to the superclass.
        switch(item.getItemId()) {
	        case R.id.menu_picker:
		        toggleSidebar();
		        break;

	        case R.id.menu_plugin_chooser:
		        ShortcutPicker picker = new ShortcutPicker(this);
		        picker.loadShortcuts();
		        break;
	        default:
		        return super.onMenuItemSelected(featureId, item);
        }

        return true;
    }

    /**
     * When opening, the list is made visible before its slide-in starts. invalidateOptionsMenu
     * makes onPrepareOptionsMenu drop the menu, and the action bar switches to done/cancel driven
     * by sidebarPanel.
     */
    private void toggleSidebar() {
        if (!sidebarVisible) {
	        sourceList.setVisibility(View.VISIBLE);
			sourceList.startAnimation(slideInAnimation);
            sidebarPanel.markDone();
            sidebarVisible = true;
            invalidateOptionsMenu();
	        ActionBarHelper.setupDoneCancel(getSupportActionBar(), sidebarPanel);
        } else {
            hideSidebar();
        }
    }

	/**
	 * Does nothing if the list is already hidden. Otherwise it slides out, ends the selection,
	 * restores the menu and puts back the single done button.
	 */
	public void hideSidebar() {
		if (sidebarVisible) {
			sourceList.startAnimation(slideOutAnimation);
			sourceList.setVisibility(View.GONE);
			sidebarPanel.finishSelection();
			sidebarVisible = false;
			invalidateOptionsMenu();
			ActionBarHelper.setupDoneButton(this, clickListener);
		}
	}

    @Override
    public void onBackPressed() {
        // Back first closes an open source list. With pending drag edits it saves and finishes;
        // otherwise it finishes without writing.
        if (sidebarVisible) {
            toggleSidebar();
        } else if (dragMode) {
			saveFavorites(true);
        } else {
            finish();
        }
    }

	@Override
	public boolean hasUnsavedChanges() {
		// dragMode doubles as the unsaved-changes flag.
		return dragMode;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void saveChanges(boolean finish) {
		saveFavorites(finish);
	}

	/**
	 * The section key is parsed as the provider URI. All existing rows are deleted, then one row
	 * per favorite is bulk-inserted with _id set to its position, so favorites a, b, c become rows
	 * 0, 1, 2 in list order.
	 */
	public void saveFavorites(boolean finish) {
		// finally write the quick items
		Uri target = Uri.parse(section.getKey());
		ContentResolver contentResolver = getContentResolver();
		ContentProviderClient contentProviderClient = contentResolver
				.acquireContentProviderClient(target);
		try {
			// remove all items
			contentProviderClient.delete(target, null, null);
			// insert the new items

			List<SidebarItem> items = favoritesAdapter.items;
			final int size = items.size();
			ContentValues[] itemContent = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				ContentValues values = new ContentValues();
				values.put("_internalId", items.get(i).externalId);
				values.put(BaseColumns._ID, i);
				itemContent[i] = values;
			}
			contentProviderClient.bulkInsert(target, itemContent);
		} catch (RemoteException e) {
			ErrorReporter.reportError(this, e);
			Log.w("FavoritePicker", "error saving to provider", e);
		} catch (Exception e) {
			ErrorReporter.reportError(this, e);
			Log.w("FavoritePicker", "Exception while saving favorites, plugin crashed?", e);
		} finally {
			// An unavailable provider gives no client: the delete above fails and is reported.
			if (contentProviderClient != null) {
				contentProviderClient.release();
			}
		}
		// Runs after the try block, so the activity closes when asked even if saving failed.
		if (finish) {
			finish();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated here; onPrepareOptionsMenu rebuilds the menu each time it is shown.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared first, so with the source list open the action bar shows no menu
		// items.
		menu.clear();
		if (!sidebarVisible) {
			getSupportMenuInflater().inflate(R.menu.favorites_editor, menu);
		}
		return true;
	}

	@Override
    public void onLoadFinished(Uri uri) {
        // Only the two URIs this editor tracks update a list; any other URI just falls through to
        // the spinner check. Loaded items are read from UriItemsCache.
        if (uri.equals(favoritesUri)) {
            favoritesLoading = false;
            List<SidebarItem> items = UriItemsCache.getInstance().getItems(uri);
            setFavorites(items);
        } else if (uri.equals(sourceUri)) {
            sourceLoading = false;
            List<SidebarItem> items = UriItemsCache.getInstance().getItems(uri);
            setSourceItems(items);
        }

        // The spinner hides only once both the favorites and the source loads have finished.
        if (!sourceLoading && !favoritesLoading) {
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onLoadStarted(Uri uri) {
        if (uri.equals(favoritesUri)) {
            favoritesLoading = true;
        } else if (uri.equals(sourceUri)) {
            sourceLoading = true;
        }
        // Shows the spinner as soon as either tracked load starts.
        if (sourceLoading || favoritesLoading) {
            setSupportProgressBarIndeterminateVisibility(true);
        }
    }

    boolean favoritesLoading;
    boolean sourceLoading;
    private ListSelectionManager selectionManager;
    private FavoritesEditorSelectionController sidebarPanel;

    /**
     * Finds the plugin configuration by the URI's authority and picks the dataset whose URI
     * matches. The section index comes from the URI's second segment. If that index is out of
     * range, for example 2 when the dataset has two sections, it returns with section still null,
     * and onCreate then finishes. The search provider is looked up by the section's search id.
     */
    private void loadConfiguration(Uri favoritesUri) {
        String authority = DependencyMonitor.getAuthority(favoritesUri);
        PluginScanner scanner = PluginScanner.getInstance();
        PluginScanner.AppsiConfiguration config = scanner.findConfiguration(authority, this);
        if (config != null) {
            configuration = config;
            icons = config.getIcons();
            Uri datasetUri = DependencyMonitor.toDatasetUri(favoritesUri);
            int sectionIndex = DependencyMonitor.getSecondSegmentInt(favoritesUri);
			List<PluginScanner.Dataset> datasets = config.getDatasets();
			final int size = datasets.size();
			for (int i = 0; i < size; i++) {
				PluginScanner.Dataset current = datasets.get(i);
				if (datasetUri.equals(current.getUri())) {
					dataset = current;
					if (dataset.getSections().size() <= sectionIndex) {
						return;
					}
					section = dataset.getSections().get(sectionIndex);
				}
			}
            if (section != null) {
                String currentPackage = section.getSearchId();
                searchProvider = configuration.getSearchProvider(currentPackage);
            }
        }
    }

    private void loadFavoritesSource(Uri favoritesUri) {
        // Expandable sections are reloaded through DependencyMonitor and arrive later in
        // onLoadFinished; other sections are read from the cache at once.
        if (section.isExpandable()) {
            DependencyMonitor monitor = DependencyMonitor.getInstance(this);
            monitor.reloadSection(favoritesUri);
        } else {
            List<SidebarItem> items = UriItemsCache.getInstance().getItems(favoritesUri);
            setFavorites(items);
        }
    }

    private void loadSourceUri(Uri uri) {
        // The search provider is chosen by the URI's first segment. A provider with no name is
        // reloaded through DependencyMonitor, and one with a name is read from the cache.
        String authority = DependencyMonitor.getFirstSegment(uri);
        PluginScanner.SearchProvider provider = configuration.getSearchProvider(authority);
        if (provider.getName() == null) {
            DependencyMonitor monitor = DependencyMonitor.getInstance(this);
            monitor.reloadSection(uri);
        } else {
            List<SidebarItem> items = UriItemsCache.getInstance().getItems(uri);
            setSourceItems(items);
        }
    }

    /**
     * Takes the source uri from the search provider's <code>getSuggestUri</code> and loads the
     * candidate items from it.
     */
    private void resolveSourceUri(PluginScanner.AppsiConfiguration configuration) {
        // sourceUri must be set here before onCreate checks its loading state and before
        // onLoadFinished can match against it.
        sourceUri = searchProvider.getSuggestUri();
        loadSourceUri(sourceUri);
    }

    /**
     * Replaces the favorites with the visible items of the given list and rebuilds the candidate
     * list, which excludes shortcuts already in the favorites list.
     */
    void setFavorites(List<SidebarItem> items) {
		items = SidebarListAdapter.filterOutSectionItems(items);
        favoritesAdapter.clearItems();
        favoritesAdapter.addItems(items);
        rebuildLists();
    }

    void setSourceItems(List<SidebarItem> items) {
		items = SidebarListAdapter.filterOutSectionItems(items);
        // A null result leaves the source list empty rather than keeping stale items.
        sourceItems.clear();
        if (items != null) {
            sourceItems.addAll(items);
        }
        rebuildLists();
    }

    /**
     * Collects the externalIds of non-section favorites, then keeps each non-section source item
     * whose id is not among them. For example, favorites {a, b} and source {a, c, d} give
     * candidates {c, d}.
     */
    private void rebuildLists() {
        candidates.clear();
        existingKeys.clear();
        final int favoritesSize = favoritesAdapter.getCount();
        for (int i = 0; i < favoritesSize; i++) {
            SidebarItem item = favoritesAdapter.getFavoriteAt(i);
            if (!item.isSectionItem()) {
                String key = item.externalId;
                existingKeys.add(key);
            }
        }
        final int size = sourceItems.size();
        for (int i = 0; i < size; i++) {
            SidebarItem item = sourceItems.get(i);
            if (!item.isSectionItem()) {
                String key = item.externalId;
                if (!existingKeys.contains(key)) {
                    candidates.add(item);
                }
            }
        }
        sourceAdapter.clearItems();
        sourceAdapter.addItems(candidates);
    }

    /**
     * Created at construction time, so onCreate can restore retained items before any view is
     * bound.
     */
    private final FavoritesEditorAdapter favoritesAdapter = new FavoritesEditorAdapter(this);
    private final FavoritesPreviewAdapter sourceAdapter = new FavoritesPreviewAdapter();

    private final List<SidebarItem> candidates = new ArrayList<SidebarItem>();
    private final List<SidebarItem> sourceItems = new ArrayList<SidebarItem>();
    /**
     * Set by other classes while favorites are reordered; onBackPressed and hasUnsavedChanges read
     * it as "edits pending".
     */
    public boolean dragMode;
    /**
     * RELATIVE_TO_SELF 1.0 is one full list width, so the list slides in from its own width to the
     * right and slides out back to it.
     */
    private Animation slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f);
    private Animation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f);
    private final View.OnClickListener clickListener = new FavoritesEditorClickListener(this);
	private Uri favoritesUri;
    private Set<String> existingKeys = new HashSet<String>();
    private Uri sourceUri;

    public static View bindItemView(SidebarItem item,
                                     View view,
                                     ViewGroup parent) {
        // A recycled view is reused; otherwise the row layout is inflated, and it must implement
        // ListItemCallback for the cast below.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sidebar_item_favorites_editor, parent, false);
        }
        ListItemCallback callback = (ListItemCallback) view;
        // The parent's width is passed along for laying out the row, and rows always render in the
        // light theme.
        callback.updateItem(item, parent.getWidth());
        callback.setAlwaysRenderWithLightTheme(true);

        return view;
	}

	@Override
	public void onClick(View v) {
		// Registered on the empty view in onCreate, so tapping the empty hint opens the source
		// list.
		toggleSidebar();
	}
}
