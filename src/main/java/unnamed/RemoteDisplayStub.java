/*
 * Receives the system's remote control display callbacks, which arrive on binder threads as an
 * AIDL stub, and turns each into a Message on a local Handler, so ControllerMessageHandler applies
 * it on that handler's thread. The handler is held weakly, so once it has been collected the
 * callbacks are dropped without error. Every message carries the generation id in arg1. Shorter
 * overloads forward to the fuller ones with fixed defaults.
 */
package unnamed;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.IRemoteControlDisplay;
import android.os.Bundle;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class RemoteDisplayStub extends IRemoteControlDisplay.Stub implements RemoteDisplay {
    public static final int MSG_UPDATE_STATE = 100;
    public static final int MSG_SET_METADATA = 101;
    public static final int MSG_SET_TRANSPORT_CONTROLS = 102;
    public static final int MSG_SET_GENERATION_ID = 103;
    public static final int MSG_SET_ARTWORK = 104;

    public static final int MEDIA_POSITION_READABLE = 1 << 0;
    public static final int MEDIA_POSITION_WRITABLE = 1 << 1;

    public static final long PLAYBACK_POSITION_ALWAYS_UNKNOWN = -9216204211029966080L;
    public static final long PLAYBACK_POSITION_INVALID = -1L;

    /**
     * Weak, so this stub does not keep the handler reachable, nor the controller that the
     * handler's callback refers to.
     */
    private WeakReference<Handler> mLocalHandler;

    RemoteDisplayStub(Handler handler) {
        mLocalHandler = new WeakReference<Handler>(handler);
    }

    @Override
    public void setAllMetadata(int generationId, Bundle metadata, Bitmap artwork) {
        // Older signature; forwards with editableKeys set to 1.
        setAllMetadata(generationId, metadata, artwork, 1);
    }

    @Override
    public void setAllMetadata(int generationId, Bundle metadata, Bitmap artwork, int editableKeys) {
        Handler local = mLocalHandler.get();
        if (local != null) {
            // Metadata and artwork go as two messages with the same generation id and are handled
            // in that order from the handler's queue.
            local.obtainMessage(MSG_SET_METADATA, generationId, 0, metadata).sendToTarget();
            local.obtainMessage(MSG_SET_ARTWORK, generationId, 0, artwork).sendToTarget();
        }
    }

    @Override
    public void setArtwork(int generationId, Bitmap artwork) {
        Handler local = mLocalHandler.get();
        if (local != null) {
            local.obtainMessage(MSG_SET_ARTWORK, generationId, 0, artwork).sendToTarget();
        }
    }

    @Override
    public void setCurrentClientId(int generationId, PendingIntent mediaIntent, boolean clearing) {
        Handler local = mLocalHandler.get();
        if (local != null) {
            // The clearing flag goes in arg2 as 1 or 0 and the media-button intent goes in obj.
            local.obtainMessage(MSG_SET_GENERATION_ID, generationId, (clearing ? 1 : 0), mediaIntent).sendToTarget();
        }
    }

    @Override
    public void setMetadata(int generationId, Bundle metadata) {
        Handler local = mLocalHandler.get();
        if (local != null) {
            local.obtainMessage(MSG_SET_METADATA, generationId, 0, metadata).sendToTarget();
        }
    }

    @Override
    public void setPlaybackState(int generationId, int state, long stateChangeTimeMs) {
        // Older signature; forwards with the always-unknown position constant and a speed of 1.
        setPlaybackState(generationId, state, stateChangeTimeMs, PLAYBACK_POSITION_ALWAYS_UNKNOWN, 1.0f);
    }

    @Override
    public void setPlaybackState(int generationId, int state, long stateChangeTimeMs,  long currentPosMs, float speed) {
        Handler local = mLocalHandler.get();
        if (local != null) {
            // Only the state reaches the handler, in arg2; the change time, position and speed are
            // not passed on.
            local.obtainMessage(MSG_UPDATE_STATE, generationId, state).sendToTarget();
        }
    }

    @Override
    public void setTransportControlFlags(int generationId, int transportControls) {
        // Older signature; forwards with a position capability of 1.
        setTransportControlInfo(generationId, transportControls, 1);
    }

    @Override
    public void setTransportControlInfo(int generationId, int transportControlFlags, int posCapabilities) {
        Handler local = mLocalHandler.get();
        if (local != null) {
            // The control flags go in arg2.
            local.obtainMessage(MSG_SET_TRANSPORT_CONTROLS, generationId, transportControlFlags).sendToTarget();
        }
    }
}
