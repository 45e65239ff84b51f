/*
 * Base activity that takes the user through choosing an app widget and hands a finished widget id
 * to the subclass. pickWidget allocates an id from the host and opens the system picker as request
 * 1. A successful pick is checked for a configuration activity: if there is one, it runs as
 * request 2; if not, the widget is finished at once. Either path ends in onWidgetReady with the
 * id. A cancelled request frees the allocated id so it is not leaked in the host.
 */
package unnamed;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

public abstract class WidgetPickerActivity extends SherlockFragmentActivity {

    protected AppWidgetManager widgetManager;
    protected AppWidgetHost widgetHost;
    // the id allocated for the pick under way; a cancel without an intent frees it
    private int pendingWidgetId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        widgetManager = AppWidgetManager.getInstance(this);
        // The host must exist before pickWidget runs, since ids are allocated from it.
        widgetHost = new AppWidgetHost(this, 138);
    }



    protected void pickWidget() {
        int id = widgetHost.allocateAppWidgetId();
        pendingWidgetId = id;
        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        addCustomExtras(pickIntent);
        // start the pick activity
        startActivityForResult(pickIntent, 1);
    }


    void addCustomExtras(Intent pickIntent) {
        // Both lists are empty, so the picker adds no custom entries beside the installed
        // providers.
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, new ArrayList<AppWidgetProviderInfo>());
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, new ArrayList<AppWidgetProviderInfo>());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            handlePickResult(data);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            completeWidgetBinding(data);
        } else if (resultCode == RESULT_CANCELED) {
            // A result with data reports the id it used; without data the id saved by pickWidget
            // is freed instead. -1 means there is nothing to free.
            int widgetId = data == null ? pendingWidgetId
                    : data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            if (widgetId != -1) {
                widgetHost.deleteAppWidgetId(widgetId);
            }
        }
    }

    private void handlePickResult(Intent data) {
        int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        AppWidgetProviderInfo appWidgetInfo = widgetManager.getAppWidgetInfo(appWidgetId);
        // A provider that declares a configure component must finish configuration before the
        // widget counts as ready.
        if (appWidgetInfo.configure != null) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(appWidgetInfo.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startActivityForResult(intent, 2);
        } else {
            completeWidgetBinding(data);
        }
    }

    public void completeWidgetBinding(Intent data) {
        // Reads the id from the returned extras; -1 is passed on when the extra is absent.
        int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        onWidgetReady(appWidgetId);
    }

    protected abstract void onWidgetReady(int appWidgetId);
}
