package unnamed;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

/**
 * The host's pipe: Robolectric makes ParcelFileDescriptor.createPipe a plain file, whose reader can
 * reach its end before the writer thread is done. A named pipe blocks the reader as a device does.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowPipe extends ShadowParcelFileDescriptor {

    @Implementation
    protected static ParcelFileDescriptor[] createPipe() throws IOException {
        File fifo = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("pipes").toFile(),
                UUID.randomUUID().toString());
        try {
            new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // the write end is opened read-write first, so that opening the read end does not wait
        ParcelFileDescriptor write = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_WRITE);
        return new ParcelFileDescriptor[] {
                ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY), write};
    }
}
