package unnamed;

import android.view.View;

import com.valvoria.appsi.PluginManagerActivity;

/**
 * Click on the plugin manager's help banner, shown when a plugin is outdated. The banner's text
 * tells how to update; a click hides it.
 */
public class HelpClickListener implements View.OnClickListener {
    final PluginManagerActivity activity;

    public HelpClickListener(PluginManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);
    }
}
