/*
 * Saves the home editor's items when the Done view is tapped, always passing true to the editor's
 * save routine.
 */
package unnamed;

import android.view.View;

import com.valvoria.appsi.HomeEditorActivity;

public class DoneClickListener implements View.OnClickListener {
    final HomeEditorActivity editor;

    public DoneClickListener(HomeEditorActivity editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        HomeEditorActivity.saveItemsFromEditor(editor, true);
    }
}
