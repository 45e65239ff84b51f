package com.valvoria.appsisupport.actionhelpers;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.PhoneNumberInfoCreator;

/**
 * Stand-in for the maker's support library class (com.valvoria.appsisupport, not available):
 * only the nested PhoneNumberInfo that PhoneNumberInfoCreator rebuilds from a Parcel.
 */
public class ContactsHelpers {

    /**
     * A phone number with its type and label, as plugins parcel it.
     */
    public static class PhoneNumberInfo implements Parcelable {

        public static final Parcelable.Creator<PhoneNumberInfo> CREATOR = new PhoneNumberInfoCreator();

        public String number;
        public int type;
        public String label;

        public PhoneNumberInfo(Parcel source) {
            number = source.readString();
            type = source.readInt();
            label = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(number);
            dest.writeInt(type);
            dest.writeString(label);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
