package unnamed;

import com.valvoria.appsi.HomeEditorActivity;

public class ReloadEditorRunnable implements Runnable {
    final HomeEditorActivity editor;

    public ReloadEditorRunnable(HomeEditorActivity editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        // Reads scrollToPosition when run, not when posted.
        editor.saveItems(editor.scrollToPosition);
    }
}
