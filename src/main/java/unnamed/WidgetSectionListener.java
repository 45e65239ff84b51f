/*
 * Asks the app widget provider to update its widgets when loading finishes for one fixed section
 * uri. Other uris and load starts do nothing.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.valvoria.appsi.widget.AppsAppWidgetProvider;

/**
 * Updates all app widgets once the first section uri has been loaded.
 */
public class WidgetSectionListener implements UriLoadListener {


    public static final Uri sectionUri = Uri.parse("section://com.valvoria.appsi/0/0");
    private Context appContext;

    public WidgetSectionListener(Context context) {
        // Only the application context is kept, so the listener holds no reference to the context
        // passed in.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void onLoadFinished(Uri uri) {
        if (sectionUri.equals(uri)) {
            AppsAppWidgetProvider.updateAllWidgets(appContext);
        }
    }

    @Override
    public void onLoadStarted(Uri uri) {
    }
}
