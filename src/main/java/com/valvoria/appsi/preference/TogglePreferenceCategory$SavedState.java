package com.valvoria.appsi.preference;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

import unnamed.TogglePreferenceCategorySavedStateCreator;

public class TogglePreferenceCategory$SavedState extends Preference.BaseSavedState
{
    boolean checked;
    public static final Parcelable.Creator<TogglePreferenceCategory$SavedState> CREATOR=new TogglePreferenceCategorySavedStateCreator();

    /**
     * Reads in writeToParcel's order: the super state, then one int. Only 1 reads as checked.
     */
    public TogglePreferenceCategory$SavedState(Parcel source)
    {
        super(source);
        int i = source.readInt();
        boolean bool = false;
        if (i == 1)
            bool = true;
        this.checked = bool;
    }

    public TogglePreferenceCategory$SavedState(Parcelable superState)
    {
        super(superState);
    }

public void writeToParcel(Parcel dest, int flags)
{
    super.writeToParcel(dest, flags);
    // Written as an int 1 or 0; the Parcel constructor expects this order.
    dest.writeInt(checked ? 1 : 0);
}
}
