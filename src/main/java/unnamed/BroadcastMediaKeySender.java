/*
 * Implements the media key requests as plain broadcasts: each request becomes a key-down intent
 * and then a key-up intent for the same key code, both sent through the caller's context with no
 * receiver permission.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;

class BroadcastMediaKeySender implements MediaKeySender {
    private void sendKeyBroadcast(Context context, int keyCode) {
        // The press goes out before the release, so each request yields exactly two unordered
        // broadcasts.
        context.sendBroadcast(PlaybackControllerFactory.createMediaKeyIntent(KeyEvent.ACTION_DOWN, keyCode), null);
        context.sendBroadcast(PlaybackControllerFactory.createMediaKeyIntent(KeyEvent.ACTION_UP, keyCode), null);
    }

    @Override
    public void sendPlayPause(Context context) {
        sendKeyBroadcast(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    @Override
    public void sendNext(Context context) {
        sendKeyBroadcast(context, KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    @Override
    public void sendPrevious(Context context) {
        sendKeyBroadcast(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }
}
