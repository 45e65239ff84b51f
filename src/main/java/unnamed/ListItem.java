/*
 * Holds a title, an icon bitmap and a uri; ItemListAdapter shows the title and the icon.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

public class ListItem {

	public final String title;
	final Bitmap icon;
	public final Uri uri;

	public ListItem(String title, Bitmap icon, Uri uri) {
		this.title = title;
		this.icon = icon;
		this.uri = uri;
	}
}
