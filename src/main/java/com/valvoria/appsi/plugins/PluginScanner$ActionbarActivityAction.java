package com.valvoria.appsi.plugins;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ActionbarActivityActionCreator;

/**
 * Activity-backed action. getComponentName returns the component and getClassName always returns
 * null.
 */
public class PluginScanner$ActionbarActivityAction implements Parcelable, PluginScanner$ActionbarAction {

    public static final Parcelable.Creator<PluginScanner$ActionbarActivityAction> CREATOR = new ActionbarActivityActionCreator();

    private final String label;
    private final ComponentName component;

    public PluginScanner$ActionbarActivityAction(String label, ComponentName component) {
        this.label = label;
        this.component = component;
    }

    @Override
    public boolean isService() {
        return false;
    }

    @Override
    public boolean isActivity() {
        return true;
    }

    @Override
    public ComponentName getComponentName() {
        return component;
    }

    @Override
    public String getClassName() {
        return null;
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
     * Writes label, then component. The Parcel constructor below must read them in that same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeParcelable(component, 0);
    }

    public PluginScanner$ActionbarActivityAction(Parcel source) {
        label = source.readString();
        // With a null loader the framework class loader is used, which can load ComponentName.
        component = source.readParcelable(null);
    }

}
