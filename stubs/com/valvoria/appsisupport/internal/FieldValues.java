/*
 * Stand-in for the maker's support library (com.valvoria.appsisupport), which cannot be had.
 * Only the members the app calls, doing the real work.
 */
package com.valvoria.appsisupport.internal;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The values of one home plugin tile: its text, amount, click intent and left image (a resource id
 * of the plugin package).
 */
public class FieldValues implements Parcelable {

    public String mText;
    public String mAmount;
    public PendingIntent mIntent;
    public int mLeftImageResId;

    public FieldValues() {
    }

    FieldValues(Parcel in) {
        mText = in.readString();
        mAmount = in.readString();
        mIntent = PendingIntent.readPendingIntentOrNullFromParcel(in);
        mLeftImageResId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
        dest.writeString(mAmount);
        PendingIntent.writePendingIntentOrNullToParcel(mIntent, dest);
        dest.writeInt(mLeftImageResId);
    }

    public static final Creator<FieldValues> CREATOR = new Creator<FieldValues>() {
        @Override
        public FieldValues createFromParcel(Parcel in) {
            return new FieldValues(in);
        }

        @Override
        public FieldValues[] newArray(int size) {
            return new FieldValues[size];
        }
    };
}
