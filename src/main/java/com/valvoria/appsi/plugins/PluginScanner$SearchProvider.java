package com.valvoria.appsi.plugins;

import android.net.Uri;
import android.os.Parcelable;

/**
 * Parcelable search source with separate URIs for queries and for suggestions.
 */
public interface PluginScanner$SearchProvider extends Parcelable {

    Uri getSearchUri();

    Uri getSuggestUri();

    String getName();
}
