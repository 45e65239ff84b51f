package com.valvoria.appsi.plugins;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.Collection;
import java.util.List;

/**
 * Parsed plugin configuration. getSearchProvider looks one provider up by key.
 */
public interface PluginScanner$AppsiConfiguration extends Parcelable {
    Bitmap getIcon();

    String getName();

    SparseArray<Bitmap> getIcons();

    List<PluginScanner$ContextualAction> getContextualActions();

    List<PluginScanner$Dataset> getDatasets();

    Collection<PluginScanner$SearchProvider> getSearchProviders();

    PluginScanner$SearchProvider getSearchProvider(String key);
}
