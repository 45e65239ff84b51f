/*
 * Sends the same media key press-and-release pair as the broadcast sender but with
 * sendOrderedBroadcast, so receivers get each intent one at a time in priority order and any
 * receiver can abort it.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;

class OrderedMediaKeySender implements MediaKeySender {
    private void sendKeyOrdered(Context context, int keyCode) {
        context.sendOrderedBroadcast(PlaybackControllerFactory.createMediaKeyIntent(KeyEvent.ACTION_DOWN, keyCode), null);
        context.sendOrderedBroadcast(PlaybackControllerFactory.createMediaKeyIntent(KeyEvent.ACTION_UP, keyCode), null);
    }

    @Override
    public void sendPlayPause(Context context) {
        sendKeyOrdered(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    @Override
    public void sendNext(Context context) {
        sendKeyOrdered(context, KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    @Override
    public void sendPrevious(Context context) {
        sendKeyOrdered(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }
}
