/*
 * Puts the editor's list back into no-choice mode and unchecks each child view currently laid out.
 * Every row view must implement Checkable.
 */
package unnamed;

import android.widget.Checkable;
import android.widget.ListView;

class ResetChoiceModeRunnable implements Runnable {
    final HomeEditorActionModeCallback callback;

    ResetChoiceModeRunnable(HomeEditorActionModeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.editor.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        final int count = callback.editor.listView.getChildCount();
        for (int index = 0; index < count; index++) {
            final Checkable child = (Checkable) callback.editor.listView.getChildAt(index);
            child.setChecked(false);
        }
    }
}
