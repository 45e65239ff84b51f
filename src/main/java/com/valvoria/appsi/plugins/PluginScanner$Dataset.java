package com.valvoria.appsi.plugins;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable description of a plugin data set, with its sections and action bar actions.
 */
public interface PluginScanner$Dataset extends Parcelable {
    ComponentName getComponent();

    String getTitle();

    String getSubtitle();

    Uri getUri();

    Bitmap getIcon();

    List<PluginScanner$Section> getSections();

    List<PluginScanner$ActionbarAction> getActions();
}
