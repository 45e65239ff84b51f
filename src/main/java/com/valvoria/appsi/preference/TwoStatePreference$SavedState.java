package com.valvoria.appsi.preference;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

import unnamed.TwoStatePreferenceSavedStateCreator;

public class TwoStatePreference$SavedState extends Preference.BaseSavedState
{

    boolean checked;
    public static final Parcelable.Creator<TwoStatePreference$SavedState> CREATOR=new TwoStatePreferenceSavedStateCreator();

    public TwoStatePreference$SavedState(Parcel in) {
        super(in);

        // Reads after the super state, mirroring writeToParcel; any value other than 1 means
        // unchecked.
        checked = (in.readInt() == 1);

    }


public TwoStatePreference$SavedState(Parcelable source){
        super(source);

}

@Override
public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Must follow super.writeToParcel so the Parcel constructor reads fields in the same order.
    dest.writeInt(checked ? 1 : 0);
}
}
