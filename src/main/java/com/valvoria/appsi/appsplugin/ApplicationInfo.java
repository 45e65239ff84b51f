package com.valvoria.appsi.appsplugin;

import android.content.ComponentName;
import android.os.Parcel;

/**
 * One launchable app of the built-in apps plugin: its label and its launcher component.
 */
public class ApplicationInfo {

    String label;
    ComponentName componentName;

    public String getLabel() {
        return label;
    }

    /**
     * Reads the label, then the component, in that order.
     */
    public void readFromParcel(Parcel parcel) {
        label = parcel.readString();
        componentName = ComponentName.readFromParcel(parcel);
    }
}
