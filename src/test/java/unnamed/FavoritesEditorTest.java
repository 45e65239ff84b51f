/*
 * Checks the favorites editor for section 0/0 through its adapters, menus and list listeners. The
 * open helper writes numbered favorites rows, starts the editor on the section URI and polls until
 * both the favorites list and the source list have loaded. Tests then run drag callbacks, the
 * picker with its done button, and long-press delete, and read the provider after a back press to
 * check the saved order. Others cover a drag dropped twice, the checked callback on a long press,
 * a load reported after destroy, and saving when the provider has been removed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.HomeRegistries.pause;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.valvoria.appsi.FavoritesEditorActivity;
import com.valvoria.appsi.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The favorites editor on the app's own favorites section (dataset 0, section 0), with its
 * list selection; stand-in apps are installed through the package manager shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesEditorTest {
    /**
     * FAVORITES is written directly and read back to check saves; EDITED is the editor's intent
     * data and the URI passed to notifyLoadFinished.
     */
    static final Uri FAVORITES = Uri.parse("content://com.valvoria.appsi.appsplugin.favorites");
    static final Uri EDITED = Uri.parse("section://com.valvoria.appsi/0/0");

    @Before
    public void setUp() throws Exception {
        HomeRegistries.forget();
    }

    @Test
    public void moveAddDeleteAndSaveKeepsOrder() {
        Application app = RuntimeEnvironment.getApplication();
        String a = install("alpha"), b = install("bravo"), c = install("charlie"), d = install("delta");
        FavoritesEditorActivity editor = open(a, b, c).get();
        FavoritesEditorAdapter favorites = FavoritesEditorActivity.getFavoritesAdapter(editor);
        assertEquals(ids(a, b, c), externalIds(favorites.items));

        // move alpha to the end, as the drag list reports it
        favorites.onDragStart(0);
        favorites.onDragMove(1);
        favorites.onDragMove(2);
        favorites.onDrop(2);

        // add delta from the source list
        shadowOf(editor).clickMenuItem(R.id.menu_picker);
        ListView source = editor.sourceList;
        // The position comes from the source adapter's items, and the same number is passed as the
        // row id.
        int pos = externalIds(FavoritesEditorActivity.getSourceAdapter(editor).items).indexOf(d);
        source.performItemClick(null, pos, pos);
        // The done button applies the pick, appending delta: b,c,a,d.
        editor.getWindow().getDecorView().findViewById(R.id.actionbar_done).performClick();
        assertEquals(ids(b, c, a, d), externalIds(favorites.items));

        // delete bravo with the long-press selection
        pause();
        ListView list = editor.favoritesList;
        View row = list.getChildAt(0);
        // Calling the long-press listener directly with position 0 starts the selection action
        // mode on bravo.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ListSelectionManager selection = FavoritesEditorActivity.getSelectionManager(editor);
        selection.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);

        // The back press saves; the query reads "_internalId" in cursor order, which should now be
        // c,a,d.
        editor.onBackPressed();
        List<String> saved = new ArrayList<String>();
        Cursor cursor = app.getContentResolver().query(FAVORITES, null, null, null, null);
        while (cursor.moveToNext()) {
            saved.add(cursor.getString(cursor.getColumnIndex("_internalId")));
        }
        cursor.close();
        assertEquals(ids(c, a, d), saved);
    }

    @Test
    public void aDragHoveringOverTwoRowsMovesItsRow() {
        String a = install("alpha"), b = install("bravo"), c = install("charlie");
        FavoritesEditorAdapter favorites = FavoritesEditorActivity.getFavoritesAdapter(open(a, b, c).get());
        favorites.onDragStart(0);
        // Only one drag start precedes both drops; the expected b,c,a means the row ends up at the
        // last drop position.
        favorites.onDrop(1);
        favorites.onDrop(2);
        assertEquals(ids(b, c, a), externalIds(favorites.items));
    }

    @Test
    public void aLongPressReportsTheRowAsChecked() {
        FavoritesEditorActivity editor = open(install("alpha")).get();
        final boolean[] reported = {false};
        // The callback is replaced with one that records the checked flag it is given.
        FavoritesEditorActivity.getSelectionManager(editor).setCallback(new FavoritesEditorActionCallback(editor) {
            @Override
            public void onItemChecked(ActionMode mode, int position, long id, boolean checked) {
                reported[0] = checked;
            }
        });
        ListView list = editor.favoritesList;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertTrue(reported[0]);
    }

    @Test
    public void aDestroyedEditorTakesNoMoreLoads() {
        ActivityController<FavoritesEditorActivity> controller = open(install("alpha"));
        FavoritesEditorAdapter favorites = FavoritesEditorActivity.getFavoritesAdapter(controller.get());
        // After destroy the adapter is emptied by hand, then a finished load for EDITED is
        // reported; a count of 0 shows the destroyed editor took nothing from it.
        controller.pause().stop().destroy();
        favorites.clearItems();
        SidebarContentLoader.notifyLoadFinished(EDITED);
        assertEquals(0, favorites.getCount());
    }

    @Test
    public void savingWithTheProviderGoneClosesTheEditor() {
        FavoritesEditorActivity editor = open(install("alpha")).get();
        // A null provider under the favorites authority leaves the save with nowhere to write;
        // dragMode is set so the back press tries to save.
        ShadowContentResolver.registerProviderInternal(FAVORITES.getAuthority(), null);
        editor.dragMode = true;
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    /** Stores the given favorites and opens their editor once both of its lists are loaded. */
    static ActivityController<FavoritesEditorActivity> open(String... stored) {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < stored.length; i++) {
            ContentValues values = new ContentValues();
            values.put("_internalId", stored[i]);
            // "_id" is the argument index, so the stored order matches the order of the arguments.
            values.put("_id", i);
            app.getContentResolver().insert(FAVORITES, values);
        }
        Intent intent = new Intent(app, FavoritesEditorActivity.class).setData(EDITED);
        ActivityController<FavoritesEditorActivity> controller =
                Robolectric.buildActivity(FavoritesEditorActivity.class, intent).setup();
        FavoritesEditorActivity editor = controller.get();
        // Up to 500 pauses of about 10 ms, roughly five seconds; the controller is returned even
        // if the lists never load.
        for (int i = 0; i < 500 && (FavoritesEditorActivity.getFavoritesAdapter(editor).getCount() < stored.length
                || FavoritesEditorActivity.getSourceAdapter(editor).getCount() == 0); i++) {
            pause();
        }
        return controller;
    }

    /** Installs a launchable stand-in app and returns its flattened launcher component. */
    static String install(String name) {
        // Returns, for example, "com.example.alpha/com.example.alpha.Main".
        return HomeRegistries.installApp("com.example." + name, name);
    }

    static List<String> externalIds(List<SidebarItem> items) {
        List<String> ids = new ArrayList<String>();
        for (SidebarItem item : items) {
            ids.add(item.externalId);
        }
        return ids;
    }

    static List<String> ids(String... ids) {
        List<String> list = new ArrayList<String>();
        for (String id : ids) {
            list.add(id);
        }
        return list;
    }

}
