/*
 * Builds a pattern bitmap of the given width and height from the context's default shared
 * preferences in the background step, then stores it on the layout and applies it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.valvoria.appsi.PatternRelativeLayout;

import java.lang.ref.WeakReference;

public class PatternBitmapTask extends BackgroundTask<Void, Void, Bitmap> {

    final PatternRelativeLayout layout;
    /**
     * The context is held only weakly, so this task does not keep it reachable.
     */
    final WeakReference<Context> contextRef;
    final int width;
    final int height;

    public PatternBitmapTask(PatternRelativeLayout layout, WeakReference<Context> contextRef, int width,
                              int height) {
        this.layout = layout;
        this.contextRef = contextRef;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Context context = contextRef.get();
        // If the context is gone no bitmap is built, and onPostExecute still stores null on the
        // layout and calls applyPattern.
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return ThemeUtils.createPatternBitmap(context, prefs, width, height);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        layout.patternBitmap = bitmap;
        PatternRelativeLayout.applyPattern(layout);
    }
}
