/*
 * Parcelable.Creator for TogglePreferenceCategory.SavedState: createFromParcel restores the state
 * through its Parcel constructor, and newArray returns a typed array of the requested size with
 * null slots. Each override delegates to a public helper.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvoria.appsi.preference.TogglePreferenceCategory;

public final class TogglePreferenceCategorySavedStateCreator implements Parcelable.Creator<TogglePreferenceCategory.SavedState> {

    public TogglePreferenceCategory.SavedState createSavedState(Parcel source) {
        return new TogglePreferenceCategory.SavedState(source);
    }

    public TogglePreferenceCategory.SavedState[] newSavedStateArray(int size) {
        return new TogglePreferenceCategory.SavedState[size];
    }

    @Override
    public TogglePreferenceCategory.SavedState createFromParcel(Parcel parcel) {
        return createSavedState(parcel);
    }

    @Override
    public TogglePreferenceCategory.SavedState[] newArray(int size) {
        return newSavedStateArray(size);
    }
}
