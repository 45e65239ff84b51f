/*
 * Disables the owning dialog's dataset spinner while the always-open-last checkbox is checked, and
 * re-enables it when unchecked.
 */
package unnamed;

import android.widget.CompoundButton;

class AlwaysOpenLastListener implements CompoundButton.OnCheckedChangeListener {
  final NameEditorDialog owner;

  AlwaysOpenLastListener(NameEditorDialog owner) {
    this.owner = owner;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    owner.datasetSpinner.setEnabled(!isChecked);
  }
}
