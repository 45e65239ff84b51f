package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Builds the intent that opens FavoritePickerActivity to pick an item for one slot.
 */
public class FavoritePicker {

    /**
     * No context is given, so the activity is named by package and class. The slot index is put
     * as a long, as FavoritePickerActivity reads it.
     */
    public static Intent createIntent(long itemIndex, String pickerUri, String targetUri,
            String iconUriPrefix, Bitmap defaultBitmap) {
        Intent intent = new Intent();
        intent.setClassName("com.valvoria.appsi", "com.valvoria.appsi.FavoritePickerActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.valvoria.appsi.PluginHelper.ITEM_INDEX", itemIndex);
        intent.putExtra("com.valvoria.appsi.PluginHelper.PICKER_CONTENT_PROVIDER_URI", pickerUri);
        intent.putExtra("com.valvoria.appsi.PluginHelper.TARGET_CONTENT_PROVIDER_URI", targetUri);
        intent.putExtra("com.valvoria.appsi.PluginHelper.PICKER_LOOKUP_METHOD", iconUriPrefix);
        intent.putExtra("com.valvoria.appsi.PluginHelper.DEFAULT_BITMAP", defaultBitmap);
        return intent;
    }
}
