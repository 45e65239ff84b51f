package unnamed;

import android.net.Uri;

public class PluginConfigUris {

    /**
     * Content URI of the config table in the com.valvoria.appsi provider.
     */
    public static final Uri CONFIG_URI = Uri.parse("content://com.valvoria.appsi/config");

}
