/*
 * Turns a tap in the shortcut chooser dialog into a picker choice. The row index selects from the
 * same list the chooser's adapter was filled with.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.List;

class ChooserClickListener implements DialogInterface.OnClickListener {
    final ShortcutPicker picker;
    final List<ListItem> items;

    ChooserClickListener(ShortcutPicker picker, List<ListItem> items) {
        this.picker = picker;
        this.items = items;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        picker.onItemChosen(items.get(which));
    }
}
