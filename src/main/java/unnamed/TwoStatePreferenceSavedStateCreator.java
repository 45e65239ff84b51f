/*
 * Parcelable.Creator for TwoStatePreference.SavedState: createFromParcel rebuilds the saved state
 * from its Parcel constructor, and newArray allocates a null-filled typed array of the given size.
 * Both work through public helpers.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvoria.appsi.preference.TwoStatePreference;

public final class TwoStatePreferenceSavedStateCreator implements Parcelable.Creator<TwoStatePreference.SavedState> {

    public TwoStatePreference.SavedState createSavedState(Parcel source) {
        return new TwoStatePreference.SavedState(source);
    }

    public TwoStatePreference.SavedState[] newSavedStateArray(int size) {
        return new TwoStatePreference.SavedState[size];
    }

    @Override
    public TwoStatePreference.SavedState createFromParcel(Parcel parcel) {
        return createSavedState(parcel);
    }

    @Override
    public TwoStatePreference.SavedState[] newArray(int size) {
        return newSavedStateArray(size);
    }
}
