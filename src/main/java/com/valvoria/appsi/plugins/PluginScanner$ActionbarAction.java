package com.valvoria.appsi.plugins;

import android.content.ComponentName;
import android.os.Parcelable;

/**
 * Action bar entry backed either by an activity, given as a component name, or by a service, given
 * as a class name.
 */
public interface PluginScanner$ActionbarAction extends Parcelable {
    boolean isService();

    boolean isActivity();

    ComponentName getComponentName();

    String getClassName();

    String getLabel();
}
