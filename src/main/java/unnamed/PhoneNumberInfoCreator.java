package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvoria.appsisupport.actionhelpers.ContactsHelpers.PhoneNumberInfo;

public final class PhoneNumberInfoCreator implements Parcelable.Creator<ContactsHelpers$PhoneNumberInfo> {
    /**
     * The PhoneNumberInfo parcel constructor must read fields in the same order they were written.
     */
    public ContactsHelpers$PhoneNumberInfo createFromParcel(Parcel parcel) {
        return new ContactsHelpers$PhoneNumberInfo(parcel);
    }

    public ContactsHelpers$PhoneNumberInfo[] newArray(int size) {
        return new ContactsHelpers$PhoneNumberInfo[size];
    }
}
