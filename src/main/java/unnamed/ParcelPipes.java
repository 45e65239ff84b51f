package unnamed;

import android.content.ContentProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pipe helpers for providers that are not ContentProviders themselves.
 */
public class ParcelPipes {

    /**
     * Like ContentProvider.openPipeHelper: returns the read end of a new pipe while a worker thread
     * has the writer fill the write end.
     */
    public static <T> ParcelFileDescriptor openPipeHelper(final Uri uri, final String mimeType,
            final Bundle opts, final T args, final ContentProvider.PipeDataWriter<T> writer)
            throws FileNotFoundException {
        try {
            final ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    writer.writeDataToPipe(fds[1], uri, mimeType, opts, args);
                    try {
                        fds[1].close();
                    } catch (IOException e) {
                        Log.w("ParcelPipes", "failure closing pipe", e);
                    }
                }
            }).start();
            return fds[0];
        } catch (IOException e) {
            throw new FileNotFoundException("failure making pipe");
        }
    }

    /**
     * Writes the bitmap as PNG to a cache file and opens that file for reading.
     */
    public static ParcelFileDescriptor fromBitmap(Context context, Bitmap bitmap)
            throws FileNotFoundException {
        File file = new File(context.getCacheDir(), "icon.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new FileNotFoundException("unable to write icon");
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
