/*
 * Stand-in for the hidden platform AIDL interface android.media.IRemoteControlDisplay (API 14-18),
 * which android-all 35 no longer has. It declares the callbacks that RemoteDisplayStub implements
 * and the Binder base class the stub extends; AudioManager's hidden registerRemoteControlDisplay
 * takes such a display.
 */
package android.media;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Remote control display: receives the current client, its play state, metadata and artwork.
 */
public interface IRemoteControlDisplay extends IInterface {

    void setCurrentClientId(int clientGeneration, PendingIntent clientMediaIntent, boolean clearing);

    void setPlaybackState(int generationId, int state, long stateChangeTimeMs);

    void setPlaybackState(int generationId, int state, long stateChangeTimeMs, long currentPosMs,
            float speed);

    void setTransportControlFlags(int generationId, int transportControlFlags);

    void setTransportControlInfo(int generationId, int transportControlFlags, int posCapabilities);

    void setMetadata(int generationId, Bundle metadata);

    void setArtwork(int generationId, Bitmap artwork);

    void setAllMetadata(int generationId, Bundle metadata, Bitmap artwork);

    void setAllMetadata(int generationId, Bundle metadata, Bitmap artwork, int editableKeys);

    /**
     * Local Binder side of a display.
     */
    public static abstract class Stub extends Binder implements IRemoteControlDisplay {
        private static final String DESCRIPTOR = "android.media.IRemoteControlDisplay";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
