package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.HomeRegistries.pause;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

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

/**
 * E6: the favorites editor on the app's own favorites section (dataset 0, section 0), with its
 * list selection; stand-in apps are installed through the package manager shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesEditorTest {
    static final Uri FAVORITES = Uri.parse("content://com.valvoria.appsi.appsplugin.favorites");

    @Before
    public void setUp() throws Exception {
        HomeRegistries.forget();
    }

    @Test
    public void moveAddDeleteAndSaveKeepsOrder() {
        Application app = RuntimeEnvironment.getApplication();
        String a = install("alpha"), b = install("bravo"), c = install("charlie"), d = install("delta");
        String[] stored = {a, b, c};
        for (int i = 0; i < stored.length; i++) {
            ContentValues values = new ContentValues();
            values.put("_internalId", stored[i]);
            values.put("_id", i);
            app.getContentResolver().insert(FAVORITES, values);
        }
        Intent intent = new Intent(app, FavoritesEditorActivity.class)
                .setData(Uri.parse("section://com.valvoria.appsi/0/0"));
        FavoritesEditorActivity editor = Robolectric.buildActivity(FavoritesEditorActivity.class, intent)
                .setup().get();
        FavoritesEditorAdapter favorites = FavoritesEditorActivity.getFavoritesAdapter(editor);
        for (int i = 0; i < 500 && (favorites.getCount() < 3
                || FavoritesEditorActivity.getSourceAdapter(editor).getCount() == 0); i++) {
            pause();
        }
        assertEquals(ids(a, b, c), externalIds(favorites.items));

        // move alpha to the end, as the drag list reports it
        favorites.onDragStart(0);
        favorites.onDragEnd(1);
        favorites.onDragEnd(2);
        favorites.onDragHover(2);

        // add delta from the source list
        shadowOf(editor).clickMenuItem(R.id.menu_picker);
        ListView source = editor.sourceList;
        int pos = externalIds(FavoritesEditorActivity.getSourceAdapter(editor).items).indexOf(d);
        source.performItemClick(null, pos, pos);
        editor.getWindow().getDecorView().findViewById(R.id.actionbar_done).performClick();
        assertEquals(ids(b, c, a, d), externalIds(favorites.items));

        // delete bravo with the long-press selection
        pause();
        ListView list = editor.favoritesList;
        View row = list.getChildAt(0);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ListSelectionManager selection = FavoritesEditorActivity.getDragController(editor);
        selection.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);

        editor.onBackPressed();
        List<String> saved = new ArrayList<String>();
        Cursor cursor = app.getContentResolver().query(FAVORITES, null, null, null, null);
        while (cursor.moveToNext()) {
            saved.add(cursor.getString(cursor.getColumnIndex("_internalId")));
        }
        cursor.close();
        assertEquals(ids(c, a, d), saved);
    }

    /** Installs a launchable stand-in app and returns its flattened launcher component. */
    static String install(String name) {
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
