/*
 * A posted task that makes the given HomeEditorActivity scroll to the row held in its
 * scrollToPosition field.
 */
package unnamed;

import com.valvoria.appsi.HomeEditorActivity;

public class ScrollToRowRunnable implements Runnable {
    final HomeEditorActivity editor;

    public ScrollToRowRunnable(HomeEditorActivity editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        // Reads scrollToPosition when run, not when posted.
        editor.scrollToRow(editor.scrollToPosition);
    }
}
