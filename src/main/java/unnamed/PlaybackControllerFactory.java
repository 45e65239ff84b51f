package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.IRemoteControlDisplay;
import android.view.KeyEvent;

/**
 * Creates the global media key sender and tells which hidden remote control display registration
 * AudioManager offers on this platform.
 */
public class PlaybackControllerFactory {

    /**
     * True when AudioManager has registerRemoteControlDisplay(display, width, height).
     */
    public static final boolean hasSizedDisplayRegistration =
            hasAudioManagerMethod(IRemoteControlDisplay.class, int.class, int.class);

    /**
     * True when AudioManager has registerRemoteControlDisplay(display).
     */
    public static final boolean hasDisplayRegistration =
            hasAudioManagerMethod(IRemoteControlDisplay.class);

    private static boolean hasAudioManagerMethod(Class<?>... parameterTypes) {
        try {
            AudioManager.class.getMethod("registerRemoteControlDisplay", parameterTypes);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Media buttons are delivered as ordered broadcasts, so the ordered sender is used.
     */
    public static MediaKeySender create(Context context) {
        return new OrderedMediaKeySender();
    }

    /**
     * A media button intent carrying a key event with the given action (down or up).
     */
    public static Intent createMediaKeyIntent(int action, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
        return intent;
    }
}
