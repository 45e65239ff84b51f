/*
 * Tests rules that need no running service: which stored action a swipe direction picks, where a
 * text layer puts its label, and how the delete confirmation behaves on cancel and when its extras
 * are missing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;

import com.valvoria.appsi.DeleteQuickItemConfirmActivity;
import com.valvoria.appsi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules under the quick items and the swyper: each swipe direction runs its own stored action, and the delete
 * confirmation deletes only on its delete button.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickItemRulesTest {

    @Before
    public void setUp() throws Exception {
        HomeRegistries.forget();
    }

    @Test
    public void swipeDirectionRunsTheMatchingStoredAction() {
        Application app = RuntimeEnvironment.getApplication();
        Hotspot hotspot = new Hotspot();
        hotspot.setUpAction(1);
        hotspot.setCenterAction(2);
        hotspot.setDownAction(3);
        // Until the hotspot is enabled, every direction yields 0, whatever actions are stored.
        assertEquals(0, QuickItemPopupController.getGestureAction(app, SwipeDirection.UP, hotspot));
        hotspot.setEnabled(true);
        // Once enabled, up, to-center and down return the up, center and down actions
        // respectively.
        assertEquals(1, QuickItemPopupController.getGestureAction(app, SwipeDirection.UP, hotspot));
        assertEquals(2, QuickItemPopupController.getGestureAction(app, SwipeDirection.TO_CENTER, hotspot));
        assertEquals(3, QuickItemPopupController.getGestureAction(app, SwipeDirection.DOWN, hotspot));
    }

    @Test
    public void itemLabelSitsOnItsBaselineWhateverItsLeft() {
        TextLayer label = new TextLayer(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        label.setText("Alpha");
        label.setTextSize(20);
        // The layout's top is 100; the left and the text x of 24 must not shift the label
        // vertically.
        label.setLayout(0, 100, 300, 400);
        label.setTextX(24);
        Paint paint = new Paint();
        paint.setTextSize(20);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        // The box top is the layout top plus the paint's ascent, which is negative; an ascent of
        // -18 gives 82.
        assertEquals(100 + paint.ascent(), label.drawLayer(canvas, 1, true).top, 0.01f);
    }

    @Test
    public void deleteConfirmationCancelKeepsRowAndMissingIdCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Uri favorites = QuickItemPopupTest.FAVORITES;
        QuickItemPopupTest.addFavorite(app);

        // id 0 matches the favorite's _id, and target names the favorites provider.
        Intent intent = new Intent(app, DeleteQuickItemConfirmActivity.class)
                .putExtra("id", 0L).putExtra("target", favorites.toString());
        DeleteQuickItemConfirmActivity activity =
                Robolectric.buildActivity(DeleteQuickItemConfirmActivity.class, intent).setup().get();
        activity.findViewById(R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
        Cursor c = app.getContentResolver().query(favorites, null, null, null, null);
        // Cancel closes the activity and leaves the row in place.
        assertEquals(1, c.getCount());
        c.close();

        // With neither extra present, the activity finishes as soon as it is set up.
        activity = Robolectric.buildActivity(DeleteQuickItemConfirmActivity.class,
                new Intent(app, DeleteQuickItemConfirmActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
