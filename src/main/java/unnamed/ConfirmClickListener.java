/*
 * Positive-button handler of the unsaved-changes prompt: saves, then opens the chosen editor.
 */
package unnamed;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {



    final ShortcutPicker picker;
    final ListItem item;

    ConfirmClickListener(ShortcutPicker picker, ListItem item) {
        this.picker = picker;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes false so the save does not finish the host; openEditor finishes it after starting
        // the next screen.
        picker.host.saveChanges(false);
        picker.openEditor(item);
    }
}
