/*
 * Connects the app to the current remote control client through AudioManager methods looked up by
 * reflection. createRemoteDisplay must be called first: it builds the Handler and the stub that
 * registerDisplay registers and unregisterDisplay removes. ControllerMessageHandler writes
 * generationId, mediaButtonIntent and artwork back into this object and calls its package-private
 * update methods, which forward to the listener. Media keys and app launching both go through the
 * client's media-button PendingIntent.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.IRemoteControlDisplay;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

public class RemoteMediaController {
    private Context context;

    /**
     * Written only by ControllerMessageHandler on the handler thread; data messages whose arg1
     * differs from it are ignored.
     */
    int generationId;
    private Handler handler;
    RemoteControllerListener listener;
    /**
     * Null until a generation-id message arrives, and while it is null sendKeyEvent and
     * launchClientApp do nothing.
     */
    PendingIntent mediaButtonIntent;
    /**
     * The artwork currently shown, kept so the handler can recycle it once it is replaced.
     */
    Bitmap artwork;

    public RemoteMediaController(Context context, RemoteControllerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Creates a new {@link RemoteDisplay} instance.
     *
     * @return a new RemoteDisplay instance
     */
    public RemoteDisplay createRemoteDisplay() {
        // Each call replaces the stored handler, so unregisterDisplay clears queued messages only
        // from the most recent one.
        handler = createMessageHandler();
        return new RemoteDisplayStub(handler);
    }

    /**
     * Registers the remote display with the audio manager
     * using the specified artwork sizes.
     *
     * @param display the remote display to register
     * @param artworkWidth the desired width of the artwork in pixels
     * @param artworkHeight the desired height of the artwork in pixels
     */
    public void registerDisplay(RemoteDisplay display, int artworkWidth, int artworkHeight) {

        // Prefers the registration that takes an artwork size, otherwise the one-argument form; if
        // the factory sets neither flag, nothing is registered.
        if (PlaybackControllerFactory.hasSizedDisplayRegistration) {
            registerDisplayWithSize(display, artworkWidth, artworkHeight);
        } else if (PlaybackControllerFactory.hasDisplayRegistration) {
            registerDisplayLegacy(display);
        }
    }

    public boolean sendNext() {
        return sendKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public boolean sendPlayPause() {
        return sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    public boolean sendPrevious() {
        return sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    /**
     * Sends a down and then an up ACTION_MEDIA_BUTTON intent through the client's PendingIntent. A
     * cancelled intent is logged and the other event is still tried. Returns true whenever an
     * intent was present, even if sending failed, and false before any client is known.
     */
    private boolean sendKeyEvent(int keyCode) {
        if (mediaButtonIntent != null) {
            KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
            try {
                mediaButtonIntent.send(context, 0, downIntent);
            } catch (PendingIntent.CanceledException ex) {
                Log.d("MediaController", "error sending button: " + keyCode, ex);
            }

            KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
            try {
                mediaButtonIntent.send(context, 0, upIntent);
            } catch (PendingIntent.CanceledException ex) {
                Log.d("MediaController", "error sending button: " + keyCode, ex);
            }

            return true;
        }

        return false;
    }

    /**
     * Unregisters the remote display with the audio manager.
     *
     * @param display the remote display to unregister
     */
    public void unregisterDisplay(RemoteDisplay display) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Any reflection failure, including a missing method, is swallowed, so the queued messages
        // below are still removed.
        try {
            audio.getClass()
                    .getMethod("unregisterRemoteControlDisplay", IRemoteControlDisplay.class)
                    .invoke(audio, display);
        } catch (Exception ignored) {}

        // Removes every message type the stub posts, so nothing already queued reaches the
        // listener after unregistering.
        handler.removeMessages(RemoteDisplayStub.MSG_SET_GENERATION_ID);
        handler.removeMessages(RemoteDisplayStub.MSG_SET_METADATA);
        handler.removeMessages(RemoteDisplayStub.MSG_SET_TRANSPORT_CONTROLS);
        handler.removeMessages(RemoteDisplayStub.MSG_UPDATE_STATE);
        handler.removeMessages(RemoteDisplayStub.MSG_SET_ARTWORK);
    }

    /**
     * Registers the remote display with the audio manager
     * using the specified artwork sizes.
     *
     * @param display the remote display to register
     * @param artworkWidth the desired width of the artwork in pixels
     * @param artworkHeight the desired height of the artwork in pixels
     */
    private void registerDisplayWithSize(IRemoteControlDisplay display, int artworkWidth, int artworkHeight) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        try {
            // Failures are logged rather than thrown, and the display then simply stays
            // unregistered.
            audio.getClass()
                    .getMethod("registerRemoteControlDisplay", IRemoteControlDisplay.class, int.class, int.class )
                    .invoke(audio, display, artworkWidth, artworkHeight);
        } catch (Exception e) {
            Log.e("MediaController", "error registering controller display", e );
        }
    }

    private void registerDisplayLegacy(IRemoteControlDisplay display) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        try {
            audio.getClass()
                    .getMethod("registerRemoteControlDisplay", IRemoteControlDisplay.class)
                    .invoke(audio, display);
        } catch (Exception e) {
            Log.e("MediaController", "error registering controller display", e );
        }
    }

    /**
     * new Handler(callback) binds to the calling thread's Looper, so createRemoteDisplay must run
     * on a thread that has one, and all updates are then delivered on that thread.
     */
    private Handler createMessageHandler() {
        Handler.Callback callback = new ControllerMessageHandler(this);
        return new Handler(callback);
    }

    void resetMetadata() {
        listener.resetMetadata();
    }

    void updateFromBundle(Bundle bundle) {
        String s;

        // Album artist takes priority over artist; if both are missing the listener receives null.
        s = getBundleString(bundle, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
        if (s != null) {
            setArtist(s);
        } else {
            s = getBundleString(bundle, MediaMetadataRetriever.METADATA_KEY_ARTIST);
            setArtist(s);
        }

        s = getBundleString(bundle, MediaMetadataRetriever.METADATA_KEY_TITLE);
        setTitle(s);

        s = getBundleString(bundle, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        setAlbum(s);
    }

    public void setArtist(String artist) {
        listener.setArtist(artist);
    }

    public void setTitle(String title) {
        listener.setTitle(title);
    }

    public void setAlbum(String album) {
        listener.setAlbum(album);
    }

    public void setArtwork(Bitmap artwork) {
        listener.setArtwork(artwork);
    }

    public void setPlaying(boolean isPlaying) {
        listener.setPlaying(isPlaying);
    }

    void updatePlaybackState(int playbackState) {
        // Any state other than PLAYSTATE_PLAYING, buffering included, counts as not playing.
        final boolean isPlaying = playbackState == RemoteControlClient.PLAYSTATE_PLAYING;
        setPlaying(isPlaying);
    }

    private String getBundleString(Bundle b, int field) {
        // Metadata keys are the retriever's int constants written as decimal strings, so key 7 is
        // looked up as "7".
        String result = b.getString(Integer.toString(field));
        if (result == null) {
            return null;
        }

        return result;
    }

    /**
     * Launches the client application associated with the remote display's PendingIntent.
     */
    public void launchClientApp() {
        // Does nothing until a generation id message has set a client intent, or when the client
        // app has no launch intent.
        if (mediaButtonIntent == null) {
            return;
        }
        // The target package is the app that created the PendingIntent.
        final String packageName = mediaButtonIntent.getTargetPackage();
        final PackageManager packageManager = context.getPackageManager();
        Intent appIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (appIntent == null) {
            return;
        }
        // NEW_TASK is required when starting an activity from a context that is not itself an
        // Activity.
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(appIntent);
    }
}
