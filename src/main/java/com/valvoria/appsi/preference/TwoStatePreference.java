/*
 * Abstract base for a preference that holds one boolean, persisted under its key. A click offers
 * the flipped value to the change listener and applies it through setChecked. setChecked stores
 * the value and, on a real change, re-evaluates dependents and asks for a redraw. The initial
 * value comes from storage or the XML default, and when persistence is off the flag survives
 * recreation in a SavedState parcel.
 */
package com.valvoria.appsi.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.os.Parcel;
import unnamed.TwoStatePreferenceSavedStateCreator;

public abstract class TwoStatePreference  extends Preference {
    boolean checked;
    private boolean inverted;
    private boolean hasValue;
    private boolean userClicked;

    public TwoStatePreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

    }

    public TwoStatePreference(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TwoStatePreference(Context context)
    {
        this(context, null);
    }

    @Override
    protected void onClick()
    {
        super.onClick();
        boolean newValue = !isChecked();
        this.userClicked = true;
        // A false result from the change listener leaves the state and storage as they were.
        if (callChangeListener(Boolean.valueOf(newValue)))
            setChecked(newValue);
    }

    public void setChecked(boolean checked)
    {
        int i;
        if (this.checked != checked)
            i = 1;
        else
            i = 0;
        // A first call with an unchanged value still persists it, so storage holds the initial
        // value, but only a real change notifies dependents and redraws; the first
        // setChecked(false) on a fresh instance stores false without notifying.
        if ((i != 0) || (!this.hasValue))
        {
            this.checked = checked;
            this.hasValue = true;
            persistBoolean(checked);
            if (i != 0)
            {
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
        }
    }

    public boolean isChecked()
    {
        return this.checked;
    }

    @Override
    public boolean shouldDisableDependents()
    {
        boolean shouldDisable;
        if (this.inverted)
            shouldDisable = this.checked;
        else
            shouldDisable = !this.checked;
        // Dependents are also disabled whenever the parent rule says so, which for a plain
        // Preference is when it is disabled.
        return shouldDisable || (super.shouldDisableDependents());
    }

    @Override
    protected Object onGetDefaultValue(TypedArray array, int index)
    {
        // A missing XML default reads as false.
        return Boolean.valueOf(array.getBoolean(index, false));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
        // When restoring, the stored value wins, with the current flag as fallback; otherwise the
        // default must be a non-null Boolean for the cast and unboxing to succeed.
        boolean value = restoreValue ? getPersistedBoolean(this.checked) : ((Boolean) defaultValue).booleanValue();
        setChecked(value);
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        // A persistent value is reloaded from storage, so only the parent state is kept.
        if (isPersistent())
            return superState;
        TwoStatePreference.SavedState myState = new TwoStatePreference.SavedState(superState);
        myState.checked = isChecked();
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // Only an exact TwoStatePreference.SavedState is unpacked; anything else goes to super
        // unchanged.
        if ((state == null) || (!state.getClass().equals(TwoStatePreference.SavedState.class)))
        {
            super.onRestoreInstanceState(state);
            return;
        }
        TwoStatePreference.SavedState myState = (TwoStatePreference.SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setChecked(myState.checked);
    }

    public static class SavedState extends Preference.BaseSavedState
    {

        boolean checked;
        public static final Parcelable.Creator<SavedState> CREATOR=new TwoStatePreferenceSavedStateCreator();

        public SavedState(Parcel in) {
            super(in);

            // Mirrors writeToParcel: after the parent fields comes an int that is 1 for checked
            // and 0 otherwise.
            checked = (in.readInt() == 1);

        }


    public SavedState(Parcelable source){
            super(source);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(checked ? 1 : 0);
    }
    }
}
