package com.valvoria.appsi.plugins;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParserInfoCreator;

/**
 * Records how a configuration was read. parseConfigurationXml sets readFromResId, and dump prints
 * both flags.
 */
public class PluginScanner$ParserInfo implements Parcelable {

    public static final Parcelable.Creator<PluginScanner$ParserInfo> CREATOR = new ParserInfoCreator();

    boolean readFromResId;
    boolean readFromAsset;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as 1 or 0 in field order. The Parcel constructor reads them back in
     * that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(readFromResId ? 1 : 0);
        dest.writeInt(readFromAsset ? 1 : 0);
    }

    public PluginScanner$ParserInfo(Parcel in) {
        readFromResId = in.readInt() == 1;
        readFromAsset = in.readInt() == 1;
    }

    public PluginScanner$ParserInfo() {
    }
}
