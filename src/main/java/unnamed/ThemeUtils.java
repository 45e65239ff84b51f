package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the look-and-feel preferences: the theme ("theme_dark" is dark, anything else light) and
 * the sidebar background image chosen in the sidebar background screen.
 */
public class ThemeUtils {

    public static boolean isLightTheme(SharedPreferences prefs) {
        return !"theme_dark".equals(prefs.getString("pref_theme", "theme_dark"));
    }

    /**
     * Opens the stored image path, a uri string.
     */
    public static InputStream openStream(Context context, String filename) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(filename));
        if (in == null) {
            throw new IOException("cannot open " + filename);
        }
        return in;
    }

    /**
     * The background image scaled to the given size, or null when none is set or it can't be read.
     */
    public static Bitmap createPatternBitmap(Context context, SharedPreferences prefs, int width,
                                             int height) {
        String filename = prefs.getString("pref_sidebar_background_image", null);
        if (filename == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            InputStream in = openStream(context, filename);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                return null;
            }
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (IOException e) {
            Log.w("ThemeUtils", "error loading background image", e);
            return null;
        }
    }

    /**
     * The chosen background image, else the theme's plain colour.
     */
    public static Drawable getSidebarBackground(Context context, SharedPreferences prefs,
                                                boolean left) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = createPatternBitmap(context, prefs, width, height);
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return new ColorDrawable(isLightTheme(prefs) ? 0xf0f3f3f3 : 0xf0101010);
    }
}
