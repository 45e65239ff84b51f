package unnamed;

import android.widget.CompoundButton;

import com.valvoria.appsi.preference.TogglePreference;

/**
 * A listener that listens for changes in the switch attached to the TogglePreference.
 * When the preference's change listener rejects the new value, the switch is set back.
 */
public class TogglePreferenceCheckListener implements CompoundButton.OnCheckedChangeListener {

    final TogglePreference preference;

    public TogglePreferenceCheckListener(TogglePreference preference) {

        this.preference = preference;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean newValue) {
        // The change listener may veto; then the switch is set back, which calls this listener
        // again with the old value if still attached.
        boolean result = preference.callChangeListener(newValue);
        // if the result is true we can update the state of the preference
        if (result) {
            preference.setChecked(newValue);
        } else {
            compoundButton.setChecked(!newValue);
        }
    }
}
