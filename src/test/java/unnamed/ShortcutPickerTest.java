/*
 * These tests open the favorites editor on SECTION, pick its editor chooser from the menu, and
 * check what the chooser lists and which activity a click starts. Each test builds a fresh editor
 * with openEditor and waits for the chooser with openChooser. The two tests differ in whether the
 * editor is in drag mode. Without it, a click starts the chosen editor at once. With it, a second
 * dialog must be confirmed first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;

import com.valvoria.appsi.FavoritesEditorActivity;
import com.valvoria.appsi.HomeEditorActivity;
import com.valvoria.appsi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The editor chooser, opened from the favorites editor's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutPickerTest {
    /**
     * The section the editor is opened on, which is also the chooser's second entry.
     */
    static final Uri SECTION = Uri.parse("section://com.valvoria.appsi/0/0");

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so whatever HomeRegistries.forget resets does not carry over from
        // one test to the next.
        HomeRegistries.forget();
    }

    @Test
    public void listsEditorsAndOpensChosenOne() {
        FavoritesEditorActivity editor = openEditor();
        AlertDialog chooser = openChooser(editor);
        ListAdapter items = chooser.getListView().getAdapter();
        // The chooser lists two entries: the home editor's BASE_URI first, then the open section.
        assertEquals(2, items.getCount());
        assertEquals(DependencyMonitor.BASE_URI, ((ListItem) items.getItem(0)).uri);
        assertEquals(SECTION, ((ListItem) items.getItem(1)).uri);

        shadowOf(chooser).clickOnItem(0);
        // Idling the main looper runs the click's posted work before the started intent is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(HomeEditorActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void asksFirstWhenChangesAreUnsaved() {
        FavoritesEditorActivity editor = openEditor();
        // Drag mode stands for unsaved changes here, and it makes the chooser ask before leaving.
        editor.dragMode = true;
        AlertDialog chooser = openChooser(editor);
        shadowOf(chooser).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(chooser, confirm);
        // Nothing may start until the confirm dialog is answered.
        assertNull(shadowOf(editor).getNextStartedActivity());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(FavoritesEditorActivity.class.getName(), started.getComponent().getClassName());
        // Entry 1 reopens the favorites editor on the same section, and the old editor finishes.
        assertEquals(SECTION, started.getData());
        assertTrue(editor.isFinishing());
    }

    static FavoritesEditorActivity openEditor() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FavoritesEditorActivity.class).setData(SECTION);
        // setup() runs the activity through its start-up calls, so its options menu can be
        // clicked.
        return Robolectric.buildActivity(FavoritesEditorActivity.class, intent).setup().get();
    }

    static AlertDialog openChooser(FavoritesEditorActivity editor) {
        shadowOf(editor).clickMenuItem(R.id.menu_plugin_chooser);
        // The dialog may appear only after later work, so this polls up to 500 times, 10 ms apart
        // (about 5 seconds). If no dialog is shown it returns null, and the caller's first use of
        // the dialog fails.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked, so the helper need not declare
                // InterruptedException.
                throw new RuntimeException(e);
            }
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
