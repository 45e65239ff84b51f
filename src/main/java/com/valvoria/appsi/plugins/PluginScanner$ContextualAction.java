package com.valvoria.appsi.plugins;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

/**
 * Parcelable action with an id, a label, an enabled flag and an icon loaded on demand.
 */
public interface PluginScanner$ContextualAction extends Parcelable {
    int getActionId();

    Drawable loadIcon(Context context);

    String getLabel();

    boolean isEnabled();
}
