/*
 * Streams icons drawn by an IconRenderer to callers as PNG data. openAssetFile turns the uri into
 * a key with resolve; below API 9 it renders at once and returns a descriptor built from the
 * bitmap, otherwise it checks canRender and opens a pipe whose writer is this object, so
 * writeDataToPipe later renders the same key and compresses it into the pipe. Both paths take the
 * icon size from the uri's icon_width and icon_height query parameters.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves rendered icons as PNG data through pipes.
 */
public class IconFileProvider<T> implements ContentProvider.PipeDataWriter<T> {

    private IconRenderer<T> renderer;

    public IconFileProvider(IconRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {

        T key = renderer.resolve(uri);
        // A uri the renderer cannot resolve yields a null descriptor rather than an exception.
        if (key == null) return null;

        final Context context = renderer.getContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            // Both size parameters must be present and numeric, since readIconSize parses them
            // with Integer.parseInt.
            int[] size = AppsiIntents.readIconSize(uri, null);
            Bitmap bitmap = renderer.renderIcon(context, key, size[0], size[1]);
            ParcelFileDescriptor descriptor = ParcelPipes.fromBitmap(context, bitmap);
            return new AssetFileDescriptor(descriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }

        // check the resources are available for this package
        if (!renderer.canRender(context, key)) {
            throw new FileNotFoundException("unable to open res for package: " + key);
        }

        // this is passed as the writer, so writeDataToPipe produces the data with key.
        ParcelFileDescriptor descriptor = ParcelPipes.openPipeHelper(uri, null, null, key, this);
        return new AssetFileDescriptor(descriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType, Bundle opts,
            T key) {
        // read dimensions
        int[] size = AppsiIntents.readIconSize(uri, null);
        try {
            Bitmap bitmap = renderer.renderIcon(renderer.getContext(), key, size[0], size[1]);
            // A null bitmap leaves the pipe without any data written.
            if (bitmap == null) return;
            FileOutputStream outstream = new FileOutputStream(output.getFileDescriptor());
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstream);
                outstream.flush();
            } finally {
                outstream.close();
            }
        } catch (IOException e) {
            Log.w("Icon", "error writing icon to pipe");
        }
    }
}
