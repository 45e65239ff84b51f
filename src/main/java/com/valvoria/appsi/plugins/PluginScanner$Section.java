package com.valvoria.appsi.plugins;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;

/**
 * Parcelable section with display text, a target package and class, and visibility and state
 * flags.
 */
public interface PluginScanner$Section extends Parcelable {
    String getKey();

    String getTitle();

    String getSubtitle();

    String getSummary();

    String getDescription();

    String getPackageName();

    String getClassName();

    Bitmap getIcon();

    Uri getUri();

    boolean isEnabled();

    boolean isHidden();

    boolean isDefault();

    boolean isExpandable();

    boolean isPinned();
}
