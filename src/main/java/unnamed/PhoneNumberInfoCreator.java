/*
 * Rebuilds PhoneNumberInfo objects from a Parcel through their Parcel constructor, and makes empty
 * arrays of the requested length for unparceling.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvoria.appsisupport.actionhelpers.ContactsHelpers.PhoneNumberInfo;

public final class PhoneNumberInfoCreator implements Parcelable.Creator<PhoneNumberInfo> {
    public PhoneNumberInfo createFromParcel(Parcel parcel) {
        return new PhoneNumberInfo(parcel);
    }

    public PhoneNumberInfo[] newArray(int size) {
        return new PhoneNumberInfo[size];
    }
}
