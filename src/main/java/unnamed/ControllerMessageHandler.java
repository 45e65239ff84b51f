/*
 * Applies the messages that RemoteDisplayStub posts to the controller's fields and listener, on
 * the handler's thread. Each data message carries a generation id in arg1 and is dropped unless it
 * equals the controller's current id. The generation-id message is the only one that changes that
 * id; it can also clear metadata, and it stores the client's media-button intent. Every message is
 * reported as handled.
 */
package unnamed;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ControllerMessageHandler implements Handler.Callback {
    final RemoteMediaController controller;

    ControllerMessageHandler(RemoteMediaController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case RemoteDisplayStub.MSG_UPDATE_STATE: {
                // Updates from an earlier client generation are ignored; arg2 holds the raw
                // playback state.
                if (controller.generationId == msg.arg1) {
                    controller.updatePlaybackState(msg.arg2);
                }

                break;
            }

            case RemoteDisplayStub.MSG_SET_METADATA: {
                if (controller.generationId == msg.arg1) {
                    Bundle bundle = (Bundle)msg.obj;
                    controller.updateFromBundle(bundle);
                }

                break;
            }

            case RemoteDisplayStub.MSG_SET_ARTWORK: {
                if (controller.generationId == msg.arg1) {
                    // The old bitmap is kept so it can be recycled only after the listener has
                    // been given its replacement.
                    Bitmap oldArtwork = controller.artwork;

                    controller.artwork = (Bitmap)msg.obj;
                    controller.setArtwork(controller.artwork);

                    if (oldArtwork != null) {
                        oldArtwork.recycle();
                    }
                }

                break;
            }

            case RemoteDisplayStub.MSG_SET_GENERATION_ID: {
                controller.generationId = msg.arg1;
                // setCurrentClientId encodes its clearing flag as 1 or 0 in arg2.
                final boolean clearing = msg.arg2 == 1;

                if (clearing) {
                    controller.resetMetadata();
                }

                controller.mediaButtonIntent = (PendingIntent) msg.obj;
                controller.listener.setMediaButtonIntent(controller.mediaButtonIntent);

                break;
            }
        }

        return true;
    }
}
