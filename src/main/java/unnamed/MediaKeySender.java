package unnamed;

import android.content.Context;

/**
 * Sends global media key requests; implementations differ only in the kind of broadcast used.
 */
public interface MediaKeySender {
    /**
     * Sends a global play/pause request to the system.
     *
     * @param context the application context
     */
    void sendPlayPause(Context context);

    /**
     * Sends a global 'next' request to the system.
     *
     * @param context the application context
     */
    void sendNext(Context context);

    /**
     * Sends a global 'previous' request to the system.
     *
     * @param context the application context
     */
    void sendPrevious(Context context);
}
