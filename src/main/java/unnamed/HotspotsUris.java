/*
 * Holds the content URI used to address the stored hotspots.
 */
package unnamed;

import android.net.Uri;

public class HotspotsUris {
  public static final Uri HOTSPOTS_URI = Uri.parse("content://com.valvoria.appsi/hotspots");
}
