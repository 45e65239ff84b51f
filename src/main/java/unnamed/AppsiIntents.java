package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Helper class that provides methods to acquire Intents or Intent data specific
 * to Appsi.
 */
public class AppsiIntents {

    /**
     * The component of the Appsi service.
     */
    public static final ComponentName appsiComponent = new ComponentName(
            "com.valvoria.appsi", "com.valvoria.appsi.Appsi");

    /**
     * The ComponentName of a Binder provided by the Appsi package.
     */
    public static final ComponentName binderComponent = new ComponentName(
            "com.valvoria.appsi", "com.valvoria.appsi.AppsiBinder");

    /**
     * Reads the icon width and height from the icon_width and icon_height
     * query parameters of the uri into the given array, or a new one if it is null.
     */
    public static int[] readIconSize(Uri uri, int[] size) {
        // A passed array is reused and overwritten, so it must hold at least two ints.
        if (size == null) size = new int[2];

        String widthString = uri.getQueryParameter("icon_width");
        String heightString = uri.getQueryParameter("icon_height");

        // A missing parameter passes null to parseInt, which throws NumberFormatException, as
        // non-numeric text does.
        size[0] = Integer.parseInt(widthString);
        size[1] = Integer.parseInt(heightString);
        return size;
    }

    /**
     * Asks Appsi to flash its hotspots.
     *
     * @param context used context.
     */
    public static void flashHotspots(Context context) {
        Intent flashIntent = new Intent("com.valvoria.appsi.ACTION_SIDEBAR_FLASH_HOTSPOTS");
        // setPackage limits delivery to receivers in that package.
        flashIntent.setPackage("com.valvoria.appsi");
        context.sendBroadcast(flashIntent);
    }

    /**
     * Asks Appsi to flash the hotspot with the given id.
     *
     * @param context    used context.
     * @param hotspotId  id of the hotspot we intend to flash.
     */
    public static void flashHotspot(Context context, long hotspotId) {
        Intent flashIntent = new Intent("com.valvoria.appsi.ACTION_SIDEBAR_FLASH_HOTSPOTS");
        // Sends the same action as flashHotspots, and this long extra narrows it to one hotspot.
        flashIntent.putExtra("com.valvoria.appsi.HOTSPOT_ID", hotspotId);
        flashIntent.setPackage("com.valvoria.appsi");
        context.sendBroadcast(flashIntent);
    }
}
