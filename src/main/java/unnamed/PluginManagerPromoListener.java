/*
 * Click listener that opens the pack promotions screen, started from the plugin manager activity
 * it was built with; the clicked view does not matter.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.valvoria.appsi.PackPromotionsActivity;
import com.valvoria.appsi.PluginManagerActivity;

public class PluginManagerPromoListener implements View.OnClickListener {
    final PluginManagerActivity activity;

    public PluginManagerPromoListener(PluginManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, PackPromotionsActivity.class);
        activity.startActivity(intent);
    }
}
