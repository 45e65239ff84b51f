/*
 * BroadcastReceiver that only forwards each intent to its HomeUpdateListener, whose dispatchIntent
 * filters by action.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReceiverProxy extends BroadcastReceiver {

    final HomeUpdateListener owner;

    ReceiverProxy(HomeUpdateListener owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.dispatchIntent(context, intent);
    }
}
