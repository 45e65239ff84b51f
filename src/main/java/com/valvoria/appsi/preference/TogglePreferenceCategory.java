/*
 * A preference category whose header carries its own on/off switch, with state handling like
 * TwoStatePreference's. The checked flag is persisted as a boolean and restored from storage or
 * the XML default. It is kept in a SavedState parcel only when persistence is off, and any change
 * notifies dependents and redraws. Binding attaches a TogglePreferenceCategoryCheckListener to the
 * header button and registers for shared-preference changes, which push the stored value back into
 * the button. Adding a child that declares a dependency re-sends the current dependency state.
 */
package com.valvoria.appsi.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.valvoria.appsi.R;

import unnamed.TogglePreferenceCategoryCheckListener;
import android.os.Parcel;
import unnamed.TogglePreferenceCategorySavedStateCreator;

/**
 * Preference that allows the user to select either yes or no
 */
public class TogglePreferenceCategory extends PreferenceCategory
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    boolean checked;
    private boolean inverted;
    private boolean hasValue;
    private boolean userClicked;
    private TogglePreferenceCategoryCheckListener listener;
    private CompoundButton toggleButton;

    @Override
    protected void onClick() {
        super.onClick();

        // The change listener may veto the flip; the new value is stored only when it returns
        // true.
        boolean newValue = !isChecked();
        userClicked = true;
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    public void setChecked(boolean checked) {
        final boolean changed = this.checked != checked;
        // The first call persists even an unchanged value, so the initial value reaches storage;
        // later calls act only on a real change.
        if (changed || !hasValue) {
            this.checked = checked;
            hasValue = true;
            persistBoolean(checked);
            if (changed) {
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
        }
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean shouldDisableDependents() {
        // Not inverted: unchecked disables dependents. Inverted: checked does.
        boolean shouldDisable = inverted ? checked : !checked;
        return shouldDisable || super.shouldDisableDependents();
    }

    public boolean isInverted() {
        return inverted;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing XML default reads as false.
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // The current field value is the fallback when nothing is stored yet.
        setChecked(restoreValue ? getPersistedBoolean(checked) : (Boolean) defaultValue);
    }

    /**
     * Saves the instance state for this object
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent value is reloaded from storage, so only the parent state is saved.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final TogglePreferenceCategory.SavedState myState = new TogglePreferenceCategory.SavedState(superState);
        myState.checked = isChecked();
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState is unpacked; a subclass or any other state goes to super
        // untouched.
        if (state == null || !state.getClass().equals(TogglePreferenceCategory.SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        TogglePreferenceCategory.SavedState myState = (TogglePreferenceCategory.SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setChecked(myState.checked);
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
        toggleButton.setChecked(isChecked());
        // The listener is created in the constructor, so the same instance serves every bind.
        toggleButton.setOnCheckedChangeListener(listener);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (key.equals(getKey())) {
            // Keeps the header button in step with writes made elsewhere; the current state is
            // only the fallback for a missing key.
            toggleButton.setChecked(sp.getBoolean(key, isChecked()));
        }
    }

    @Override
    public boolean addPreference(Preference preference) {
        final boolean result = super.addPreference(preference);
        if (!TextUtils.isEmpty(preference.getDependency())) {
            // Same rule as shouldDisableDependents without super's part: not inverted and
            // unchecked gives false == false, which is true, so the new dependent starts disabled.
            notifyDependencyChange(isInverted() == isChecked());
        }
        return result;
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        // Widened to public so TogglePreferenceCategoryCheckListener and others can consult the
        // change listener.
        return super.callChangeListener(newValue);
    }

    public TogglePreferenceCategory(Context context) {
        this(context, null);
    }

    public TogglePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor chains here, so every instance gets its check listener.
        listener = new TogglePreferenceCategoryCheckListener(this);
    }

    public static class SavedState extends Preference.BaseSavedState
    {
        boolean checked;
        public static final Parcelable.Creator<SavedState> CREATOR=new TogglePreferenceCategorySavedStateCreator();

        public SavedState(Parcel source)
        {
            super(source);
            // Reads the flag in the order writeToParcel wrote it: after the parent fields, 1 for
            // true.
            this.checked = source.readInt() == 1;
        }

        public SavedState(Parcelable superState)
        {
            super(superState);
        }

    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(checked ? 1 : 0);
    }
    }
}
