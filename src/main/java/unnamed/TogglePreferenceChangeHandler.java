/*
 * Single-method callback that receives a TogglePreference together with a string key.
 */
package unnamed;

import com.valvoria.appsi.preference.TogglePreference;

public interface TogglePreferenceChangeHandler {
    void onToggleChanged(TogglePreference togglePreference, String key);
}
