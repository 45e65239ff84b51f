/*
 * Handler behind the helper's Messenger. It routes incoming messages by their what code: 102 goes
 * to the helper's request handler, 103 to its notification handler, and any other code to the base
 * Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class MessageDispatchHandler extends Handler {
    final ServiceBinderHelper owner;

    MessageDispatchHandler(ServiceBinderHelper owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // data request
            case 102:
                owner.handleRequest(msg);
                break;
            // data notification
            case 103:
                owner.handleNotification(msg);
                break;
            default:
                super.handleMessage(msg);

        }
    }
}
