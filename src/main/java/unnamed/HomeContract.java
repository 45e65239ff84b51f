package unnamed;

import android.net.Uri;

/**
 * The home table of the com.valvoria.appsi provider: one row per home page item, in POSITION
 * order. DISPLAY_TYPE_ID 1 marks an app widget, whose APP_WIDGET_ID the provider releases when its
 * row goes away.
 */
public class HomeContract {

    public static final Uri CONTENT_URI = Uri.parse("content://com.valvoria.appsi/home");

    /**
     * Notified when a widget row is deleted directly through the provider.
     */
    public static final Uri ACTION_VIEW_CONTENT_URI = CONTENT_URI;

    public static final String TABLE = "home";

    public static final String _ID = "_id";
    public static final String POSITION = "POSITION";
    public static final String ITEM_TYPE_ID = "ITEM_TYPE_ID";
    public static final String DISPLAY_TYPE_ID = "DISPLAY_TYPE_ID";
    public static final String APP_WIDGET_ID = "APP_WIDGET_ID";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String CLASS_NAME = "CLASS_NAME";
    public static final String FIELD_ID = "FIELD_ID";
    public static final String COLLAPSED = "COLLAPSED";
    public static final String ROWS = "ROWS";
}
