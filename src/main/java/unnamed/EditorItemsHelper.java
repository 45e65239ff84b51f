/*
 * Registers for home item updates on construction, then replaces the editor's items with a
 * filtered copy each time the plugins change.
 */
package unnamed;

import android.content.Context;

import com.valvoria.appsi.HomeEditorActivity;

import java.util.List;

public class EditorItemsHelper extends HomeUpdateListener {
    final HomeEditorActivity editor;

    public EditorItemsHelper(HomeEditorActivity editor, Context currentContext) {
        super(currentContext);
        this.editor = editor;
        register(currentContext);
    }

    @Override
    protected void onPluginsUpdated(List<EditorItem> plugins) {

        List<EditorItem> filtered = EditorItemFilter.filter(plugins);

        editor.replaceItems(filtered);
    }
}
