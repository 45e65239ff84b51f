/*
 * Handles a tap in the plugin picker dialog: the tapped row's entry is taken as a HomePlugin, the
 * dialog closes, and the editor adds it.
 */
package unnamed;

import android.content.DialogInterface;

import com.valvoria.appsi.HomeEditorActivity;
import com.valvoria.appsisupport.internal.HomePlugin;

public class PluginPickClickListener implements DialogInterface.OnClickListener {
    final HomeEditorActivity editor;
    final PluginListAdapter pluginAdapter;

    public PluginPickClickListener(HomeEditorActivity editor, PluginListAdapter pluginAdapter) {
        this.editor = editor;
        this.pluginAdapter = pluginAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // PluginListAdapter enables only HomePlugin rows, so taps reach here only for those rows.
        HomePlugin plugin = (HomePlugin) pluginAdapter.getItem(which);

        dialog.dismiss();
        HomeEditorActivity.addPlugin(editor, plugin);
    }
}
