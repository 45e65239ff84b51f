/*
 * Click listener that asks the gesture preferences activity to save its gestures whenever the view
 * is clicked; it ignores which view was clicked.
 */
package unnamed;

import android.view.View;

import com.valvoria.appsi.PluginGesturePreferencesActivity;

public class GesturePreferencesClickListener implements View.OnClickListener {
    final PluginGesturePreferencesActivity activity;

    public GesturePreferencesClickListener(PluginGesturePreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveGestures();
    }
}
