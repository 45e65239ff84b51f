package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

/**
 * Writes the data for one pipe opened by ParcelPipes.openPipeHelper (ContentProvider.PipeDataWriter
 * under another name).
 */
public interface PipeWriter<T> {
    void writeIcon(ParcelFileDescriptor output, Uri uri, String mimeType, Bundle opts, T args);
}
