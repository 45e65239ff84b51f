/*
 * Enables the options dialog's row spinner only while the always-collapsed checkbox is unchecked,
 * and disables it when checked.
 */
package unnamed;

import android.widget.CompoundButton;

class AlwaysCollapsedListener implements CompoundButton.OnCheckedChangeListener {
    final WidgetOptionsDialog dialog;

    AlwaysCollapsedListener(WidgetOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dialog.rowSpinner.setEnabled(!isChecked);
    }
}
