/*
 * Handler bound to the looper it is given, serving BroadcastHub. Message code 1 triggers the hub's
 * flush on that looper, and any other code falls through to Handler's default handling.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler extends Handler {

    final BroadcastHub owner;

    MessageHandler(BroadcastHub owner, Looper mainLooper) {
        super(mainLooper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                owner.flush();
                break;

            default:
                super.handleMessage(msg);
        }
    }
}
