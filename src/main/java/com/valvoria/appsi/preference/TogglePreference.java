/*
 * Shows a boolean preference as a row with a compound button whose state follows the stored value.
 * Each bind registers the preference for shared-preference changes and attaches a
 * TogglePreferenceCheckListener to the button. Changes to this preference's key push the stored
 * value back into the button. A tap on the row does not flip the value; it only reports the key to
 * the handler given to setChangeHandler.
 */
package com.valvoria.appsi.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.valvoria.appsi.R;

import unnamed.TogglePreferenceChangeHandler;
import unnamed.TogglePreferenceCheckListener;

/**
 * Preference that allows the user to select either yes or no
 */
public class TogglePreference extends TwoStatePreference
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final TogglePreferenceCheckListener checkedListener =
            new TogglePreferenceCheckListener(this);
    private CompoundButton toggleButton;

    private TogglePreferenceChangeHandler listener;

    public TogglePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TogglePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TogglePreference(Context context) {
        this(context, null);
    }

    public void setChangeHandler(TogglePreferenceChangeHandler listener) {
        this.listener = listener;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(R.layout.toggle_preference_layout, parent, false);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final SharedPreferences sp = getSharedPreferences();
        sp.registerOnSharedPreferenceChangeListener(this);

        toggleButton = (CompoundButton) view.findViewById(R.id.toggle_togglebutton);
        if (toggleButton != null) {
            toggleButton.setChecked(isChecked());
            toggleButton.setOnCheckedChangeListener(checkedListener);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (key.equals(getKey())) {
            // The current checked state is only the fallback for a missing key.
            toggleButton.setChecked(sp.getBoolean(key, isChecked()));
        }
    }

    @Override
    protected void onClick() {
        if (listener != null) {
            listener.onToggleChanged(this, getKey());
        }
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }
}
