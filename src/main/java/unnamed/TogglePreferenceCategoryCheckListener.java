package unnamed;

import android.widget.CompoundButton;

import com.valvoria.appsi.preference.TogglePreferenceCategory;

/**
 * A listener that listens for changes in the switch attached to the TogglePreferenceCategory.
 */
public class TogglePreferenceCategoryCheckListener implements CompoundButton.OnCheckedChangeListener {

    TogglePreferenceCategory category;

    public TogglePreferenceCategoryCheckListener(TogglePreferenceCategory category) {
        this.category = category;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean newValue) {
        boolean result = category.callChangeListener(newValue);
        // if the result is true we can update the state of the category
        if (result) {
            category.setChecked(newValue);
            // Passes the opposite of the new value, or the value itself when inverted.
            boolean disableDependents = category.isInverted() ? newValue : !newValue;
            category.notifyDependencyChange(disableDependents);
        } else {
            compoundButton.setChecked(!newValue);
        }
    }
}
