package com.valvoria.appsi.plugins;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ActionbarServiceActionCreator;

/**
 * Service-backed action that holds only a class name. getComponentName always returns null.
 */
public class PluginScanner$ActionbarServiceAction implements Parcelable, PluginScanner$ActionbarAction {

    public static final Parcelable.Creator<PluginScanner$ActionbarServiceAction> CREATOR = new ActionbarServiceActionCreator();

    private final String label;
    private final String className;

    public PluginScanner$ActionbarServiceAction(String label, String className) {
        this.label = label;
        this.className = className;
    }

    @Override
    public boolean isService() {
        return true;
    }

    @Override
    public boolean isActivity() {
        return false;
    }

    @Override
    public ComponentName getComponentName() {
        return null;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes label, then className. The Parcel constructor must read them in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(className);
    }

    public PluginScanner$ActionbarServiceAction(Parcel source) {
        label = source.readString();
        className = source.readString();
    }

}
