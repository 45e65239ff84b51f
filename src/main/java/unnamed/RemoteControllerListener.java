/*
 * Callbacks through which RemoteMediaController passes the current client's media-button intent,
 * artwork, metadata, playing state and resets to its owner.
 */
package unnamed;

import android.app.PendingIntent;
import android.graphics.Bitmap;

public interface RemoteControllerListener {
    void setMediaButtonIntent(PendingIntent intent);

    void setArtwork(Bitmap artwork);

    void setArtist(String artist);

    void setPlaying(boolean playing);

    void setTitle(String title);

    void setAlbum(String album);

    void resetMetadata();
}
